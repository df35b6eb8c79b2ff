/*
 * Every factory, the parser and deserialization go through intern, which keeps one instance per
 * address text in a shared map. The text is built once in the constructor and alone decides
 * equality and hashing. The parts are kept for the getters and for deriving the platform and
 * container addresses, which are interned too.
 */
package lormero.container.transport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import lormero.platform.Platform;

/**
 * Address of a platform ("host:port"), a container ("host:port/container") or an agent
 * ("host:port/container/agent"). Instances are interned, so equal addresses are also ==.
 */
public final class Address implements Serializable {

    /**
     * Keyed by address text; nothing in this class removes entries.
     */
    private static final ConcurrentHashMap<String, Address> addresses = new ConcurrentHashMap<String, Address>();

    private final String host;
    private final int port;
    private final String containerName;
    private final String name;
    private final String text;

    private Address(String host, int port, String containerName, String name) {
        this.host = host;
        this.port = port;
        this.containerName = containerName;
        this.name = name;
        // A name given without a container is left out of the text.
        String t = host + ":" + port;
        if (containerName != null) {
            t += "/" + containerName;
            if (name != null) {
                t += "/" + name;
            }
        }
        this.text = t;
    }

    private static Address intern(String host, int port, String containerName, String name) {
        Address a = new Address(host, port, containerName, name);
        // putIfAbsent settles races: threads interning the same text at once all get the instance
        // that was stored first.
        Address known = addresses.putIfAbsent(a.text, a);
        return known != null ? known : a;
    }

    /** Parses the form produced by {@link #toString()}. */
    public static Address getAddress(String address) {
        Address known = addresses.get(address);
        if (known != null) {
            return known;
        }
        // The limit of 3 keeps any further slashes inside the agent name; "h:7000/main/ping" gives
        // host "h", port 7000, container "main" and agent "ping".
        String[] parts = address.split("/", 3);
        // The last colon splits host from port; a non-numeric port throws NumberFormatException
        // from parseInt.
        int colon = parts[0].lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Not an address: " + address);
        }
        return intern(parts[0].substring(0, colon), Integer.parseInt(parts[0].substring(colon + 1)),
                parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
    }

    public static Address getPlatformAddress(String host, int port) {
        return intern(host, port, null, null);
    }

    public static Address getContainerAddress(String host, int port, String container) {
        return intern(host, port, container, null);
    }

    public static Address getAgentAddress(String host, int port, String container, String agent) {
        return intern(host, port, container, agent);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getContainerName() {
        return containerName;
    }

    /** @return the agent name, null for a platform or container address */
    public String getName() {
        return name;
    }

    /** @return true when the address lies on the platform running in this JVM */
    public boolean isLocalPlatform() {
        // Identity is enough because both sides are interned; before the platform starts its
        // address is null, so the result is false.
        return derivePlatformAddress() == Platform.getPlatformAddress();
    }

    public Address derivePlatformAddress() {
        return intern(host, port, null, null);
    }

    public Address deriveContainerAddress() {
        return intern(host, port, containerName, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && ((Address) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }

    private Object readResolve() throws ObjectStreamException {
        // Swaps a deserialized copy for the interned instance so that == keeps holding for equal
        // addresses.
        return intern(host, port, containerName, name);
    }
}
