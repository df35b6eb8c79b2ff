/*
 * Checks that addresses are canonical instances: the text form, the factory and deserialization
 * all give back the same object. It also checks that container and platform addresses are derived
 * from an agent address.
 */
package lormero.container.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class AddressTest {

    @Test
    public void textAndSerializedFormsComeBackAsTheSameInstance() throws Exception {
        Address agent = Address.getAgentAddress("127.0.0.1", 7000, "c", "a");
        assertEquals("127.0.0.1:7000/c/a", agent.toString());
        assertSame(agent, Address.getAddress("127.0.0.1:7000/c/a"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(agent);
        // Deserializing resolves to the existing instance rather than a new copy.
        assertSame(agent, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
        // the hash is the text's, the same in every JVM
        assertEquals("127.0.0.1:7000/c/a".hashCode(), agent.hashCode());
    }

    @Test
    public void levelsDeriveFromAnAgentAddress() {
        Address agent = Address.getAddress("127.0.0.1:7000/c/a");
        // The container-level address has no agent name, so getName below is null.
        assertSame(Address.getContainerAddress("127.0.0.1", 7000, "c"), agent.deriveContainerAddress());
        // The platform level is host and port only.
        assertSame(Address.getAddress("127.0.0.1:7000"), agent.derivePlatformAddress());
        assertNull(agent.deriveContainerAddress().getName());
        assertEquals("c", agent.getContainerName());
        assertEquals(7000, agent.getPort());
    }
}
