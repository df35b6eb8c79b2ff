package cyvobex.simulation.configurator;

import lormero.container.transport.Address;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;

import cyvobex.simulation.entitymanager.GISShellProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Synchronous requests to the ConfiguratorAgent of the master container: files, JAXB objects,
 * libraries. Each request goes out with a unique reason and the caller waits for the answer with
 * that reason; failed requests give null (or are absent from the returned map).
 */
public class ConfiguratorTools {

    /**
     * How long one answer is awaited.
     */
    private static final long TIMEOUT = 10000;
    private static final Object NULL_ANSWER = new Object();
    private static final WeakHashMap<GISShellProvider, Answers> answers = new WeakHashMap<GISShellProvider, Answers>();
    private static long requestCounter = 0;

    /**
     * Collects the answers of the configurator for one shell provider. The configurator's thread
     * delivers them, so they are taken at once rather than queued to the waiting caller's thread.
     */
    private static class Answers implements GISTopicServerListenerWithoutLogin {

        private final HashMap<String, Object> received = new HashMap<String, Object>();

        public void addEvent(Runnable e) {
            e.run();
        }

        public synchronized void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
            if (received.containsKey(reason)) {
                received.put(reason, content == null ? NULL_ANSWER : content);
                notifyAll();
            }
        }

        synchronized Object waitFor(String reason) throws InterruptedException {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (received.get(reason) == null && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            Object retVal = received.remove(reason);
            return retVal == NULL_ANSWER ? null : retVal;
        }
    }

    private static Object request(GISShellProvider shellProvider, String topic, Object content) {
        GISServerService.Shell shell = shellProvider.getGISShell();
        if (shell == null || !shell.hasSomeSubscriber(topic)) {
            return null;
        }
        Answers a;
        String reason;
        synchronized (answers) {
            a = answers.get(shellProvider);
            if (a == null) {
                a = new Answers();
                answers.put(shellProvider, a);
                shell.subscribeTopic("CONFIGURATION_FILE", a);
                shell.subscribeTopic("CONFIGURATION_OBJECT", a);
                shell.subscribeTopic("LOAD_LIBRARY_RESPONSE", a);
            }
            reason = "ConfiguratorTools:" + (requestCounter++);
        }
        synchronized (a) {
            a.received.put(reason, null);
        }
        shell.sendTopicToLocal(topic, content, reason);
        try {
            return a.waitFor(reason);
        } catch (InterruptedException ex) {
            return null;
        }
    }

    public static Object getConfObject(GISShellProvider shellProvider, String path, String className) {
        return request(shellProvider, "CONFIGURATION_OBJECT_REQUEST", new String[]{path, className});
    }

    /**
     * @return the files by path, each a stream that reset() rewinds to its start
     */
    public static Map<String, InputStream> getConfFiles(GISShellProvider shellProvider, Set<String> paths) {
        LinkedHashMap<String, InputStream> retVal = new LinkedHashMap<String, InputStream>();
        for (String path : paths) {
            byte[] content = (byte[]) request(shellProvider, "CONFIGURATION_FILE_REQUEST", path);
            if (content != null) {
                retVal.put(path, new ByteArrayInputStream(content));
            }
        }
        return retVal;
    }

    /**
     * @param pathToClass the class name of each object path
     * @return the objects by path
     */
    public static Map<String, Object> getConfObjects(GISShellProvider shellProvider, Map<String, String> pathToClass) {
        LinkedHashMap<String, Object> retVal = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> elem : pathToClass.entrySet()) {
            Object content = getConfObject(shellProvider, elem.getKey(), elem.getValue());
            if (content != null) {
                retVal.put(elem.getKey(), content);
            }
        }
        return retVal;
    }

    /**
     * @return the name each library path is stored under in the library manager
     */
    public static Map<String, String> loadLibraries(GISShellProvider shellProvider, Set<String> libraries) {
        LinkedHashMap<String, String> retVal = new LinkedHashMap<String, String>();
        for (String lib : libraries) {
            String name = (String) request(shellProvider, "LOAD_LIBRARY_REQUEST", lib);
            if (name != null) {
                retVal.put(lib, name);
            }
        }
        return retVal;
    }

    public static boolean confFilesExists(GISShellProvider shellProvider, Set<String> paths) {
        return getConfFiles(shellProvider, paths).size() == paths.size();
    }

    public static boolean confObjectsExists(GISShellProvider shellProvider, Map<String, String> pathToClass) {
        return getConfObjects(shellProvider, pathToClass).size() == pathToClass.size();
    }
}
