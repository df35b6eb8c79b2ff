/*
 * Tests the ConfiguratorAgent through a master container from ServerProbe, using config files
 * written to a temporary folder. The first test requests CONFIGURATION, breaks the file and
 * reloads, then fixes it and reloads again. The second reads a file and an unmarshalled
 * Configuration through ConfiguratorTools, then checks the empty answers for a missing file and
 * for an unknown class.
 */
package cyvobex.simulation.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import lormero.container.AgentContainer;

import cyvobex.simulation.ServerProbe;
import cyvobex.simulation.ontology.Configuration;

/** The ConfiguratorAgent's configuration checks and its answers through ConfiguratorTools. */
public class ConfiguratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private AgentContainer master;

    /**
     * Builds a configuration with one entity type whose Integer param P takes value; a non-number
     * such as five makes the file invalid.
     */
    private static String config(String value) {
        return "<Configuration><WorldDimension WorldMaxX='10' WorldMaxY='10' WorldMaxZ='10'/><EntityType Name='T' VisioTypeName='T'>"
                + "<Param Name='P' Type='Integer' Value='" + value + "'/></EntityType><SimulationScenario/></Configuration>";
    }

    @After
    public void stop() {
        // Each test starts its own master under its own name, and that master is shut down after
        // the test.
        master.shutdown();
    }

    @Test
    public void rejectedReloadKeepsServingThePreviousConfiguration() throws Exception {
        File file = ServerProbe.write(folder.newFile("c.xml"), config("5"));
        master = ServerProbe.master("configurator1", file);
        ServerProbe probe = ServerProbe.probe(master);
        final ConfiguratorAgent configurator = (ConfiguratorAgent) master.getAgentManager().getAgentInstance("Configurator");
        probe.subscribe("CONFIGURATION");
        // The probe's name is sent as the reason of the request.
        probe.getGISShell().sendTopicToLocal("CONFIGURATION_REQUEST", null, "probe");
        Configuration first = (Configuration) probe.next("CONFIGURATION")[0];
        assertEquals("5", first.getEntityType().get(0).getParam().get(0).getValue());

        ServerProbe.write(file, config("five"));
        configurator.addEvent(configurator::reloadAndRedistributeConfig);
        probe.getGISShell().sendTopicToLocal("CONFIGURATION_REQUEST", null, "probe");
        // After the rejected reload, a new request yields the very same object, not a fresh one.
        assertSame(first, probe.next("CONFIGURATION")[0]);

        ServerProbe.write(file, config("6"));
        configurator.addEvent(configurator::reloadAndRedistributeConfig);
        // No request is sent this time: the valid reload alone pushes a new Configuration,
        // carrying probe as its reason, like the earlier requests.
        Object[] redistributed = probe.next("CONFIGURATION");
        assertEquals("probe", redistributed[1]);
        assertNotSame(first, redistributed[0]);
    }

    @Test
    public void toolsGetFilesAndObjectsThroughTheConfigurator() throws Exception {
        File file = ServerProbe.write(folder.newFile("c.xml"), config("5"));
        master = ServerProbe.master("configurator2", file);
        ServerProbe probe = ServerProbe.probe(master);

        Map<String, InputStream> files = ConfiguratorTools.getConfFiles(probe, new LinkedHashSet<String>(Collections.singleton(file.getPath())));
        // Reads available() bytes in one read, so the test relies on the whole small file being
        // available at once.
        byte[] content = new byte[files.get(file.getPath()).available()];
        files.get(file.getPath()).read(content);
        assertEquals(config("5"), new String(content, "UTF-8"));
        Configuration c = (Configuration) ConfiguratorTools.getConfObject(probe, file.getPath(), Configuration.class.getName());
        assertEquals("T", c.getEntityType().get(0).getName());

        assertFalse(ConfiguratorTools.confFilesExists(probe, new LinkedHashSet<String>(Collections.singleton(file.getPath() + ".missing"))));
        assertTrue(ConfiguratorTools.getConfObjects(probe, Collections.singletonMap(file.getPath(), "no.such.Class")).isEmpty());
    }
}
