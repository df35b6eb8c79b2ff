package cyvobex.simulation.global;

/**
 * Collection of topic definitions used between client containers and the server. The implementors
 * name their topics themselves, so it declares none yet.
 */
public interface ClientServerTopicConstants {
}
