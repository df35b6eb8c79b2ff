package lormero.container;

import java.util.Collection;
import java.util.LinkedHashMap;

import lormero.container.agent.Agent;
import lormero.container.service.Service;

/** The services of one container, by name. */
public class ServiceManager {

    private final LinkedHashMap<String, Service> services = new LinkedHashMap<String, Service>();

    synchronized void add(Service service) {
        services.put(service.getName(), service);
    }

    synchronized Collection<Service> getServices() {
        return new java.util.ArrayList<Service>(services.values());
    }

    /** @return the service's shell for the agent, or null when the container lacks the service */
    public Object getService(Agent requester, String name) {
        Service s = getServiceInstance(name);
        return s == null ? null : s.getShell(requester);
    }

    public synchronized Service getServiceInstance(String name) {
        return services.get(name);
    }
}
