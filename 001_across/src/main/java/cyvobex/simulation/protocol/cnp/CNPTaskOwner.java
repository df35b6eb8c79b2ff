package cyvobex.simulation.protocol.cnp;

import lormero.container.task.ConversationUnit;

/** Marks an owner of contract-net tasks. */
public interface CNPTaskOwner extends ConversationUnit {
}
