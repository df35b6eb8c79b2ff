/*
 * Builds an agent class at run time and checks that a container loads it from a stored library.
 * The test compiles a one-class Agent subclass into a temporary directory, packs it into a jar,
 * and stores the jar through the container's LibraryManager. It then starts an agent that names
 * that library and checks that the class came from a loader other than the test's.
 */
package lormero.container.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.ontology.ContainerStartup;
import lormero.platform.Platform;
import lormero.util.LormeroXMLtools;

/** An agent whose class lives only in a stored library. */
public class LibraryAgentTest {

    @Test
    public void agentClassIsLoadedFromItsLibrary() throws Exception {
        File dir = Files.createTempDirectory("lib").toFile();
        File src = new File(dir, "libtest/LibAgent.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), ("package libtest; public class LibAgent extends lormero.container.agent.Agent {"
                + " protected void handleIncomingMessage(lormero.ontology.Message m) {} }").getBytes());
        // Needs a JDK, since getSystemJavaCompiler returns null without one. run returns 0 on
        // success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), src.getPath()));
        File jar = new File(dir, "agents.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("libtest/LibAgent.class"));
            out.write(Files.readAllBytes(new File(dir, "libtest/LibAgent.class").toPath()));
        }

        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName("libC");
        // Points the container's library store at a fresh directory inside the temporary one.
        cs.getLormeroParam().add(LormeroXMLtools.makeLormeroParam("libraries", new File(dir, "store").getPath()));
        AgentContainer c = Platform.createContainer(cs);
        LibraryManager lm = c.getLibraryManager();
        // The source file was never stored, so it has no library name.
        assertNull(lm.getLibraryName(src));
        assertFalse(lm.exists("agents.jar"));
        assertNotNull(lm.storeLibrary(jar, "test library"));
        // After storing, the name that getLibraryName gives for the jar exists in the store.
        assertTrue(lm.exists(lm.getLibraryName(jar)));

        cs.addAgent("lib", "libtest.LibAgent", Collections.singletonList("agents.jar"), new HashMap<String, String>());
        Agent agent = c.startAgent(cs.getAgentInfo().get(0));
        assertEquals("libtest.LibAgent", agent.getClass().getName());
        // The compiled class is not on the test classpath, so a different loader shows that it was
        // loaded from the library.
        assertTrue(agent.getClassLoader() != getClass().getClassLoader());
        assertEquals(agent, c.getAgentManager().getAgentInstance("lib"));
    }
}
