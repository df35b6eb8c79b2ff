/*
 * Checks the directory service shared by the containers of one platform, using Recorder agents. A
 * subscriber sees existing records replayed as "visible". It sees later registrations from another
 * container as "new" then "visible". It sees "deregister" then "invisible" when the registering
 * agent's container shuts down or the agent stops.
 */
package lormero.container.sysservice.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import lormero.container.AgentContainer;
import lormero.platform.Platform;
import lormero.service.gis.server.Recorder;

/** The directory shared by the containers of one platform. */
public class DirectoryServiceTest {

    private static DirectoryService.Shell shell(Recorder agent) {
        return (DirectoryService.Shell) agent.getContainer().getServiceManager().getService(agent, "container/directory");
    }

    @Test(timeout = 30000)
    public void subscriberSeesRecordsBeforeAndAfterAndTheirEnd() throws Exception {
        Platform.start(0, null, null);
        AgentContainer d1 = Recorder.container("dir1", "container/directory", DirectoryService.class, "a", "l");
        AgentContainer d2 = null;
        try {
            Recorder a = Recorder.agent(d1, "a"), l = Recorder.agent(d1, "l");
            shell(a).register(a, Arrays.asList("Repair", "Other"));
            // The record was registered as "Repair" but is matched by the subscription "repair",
            // and events show the lower-case name.
            shell(l).subscribe(l, "repair");
            assertEquals("visible dir1 repair: a@dir1", l.next());
            d2 = Recorder.container("dir2", "container/directory", DirectoryService.class, "b");
            Recorder b = Recorder.agent(d2, "b");
            shell(b).register(b, Arrays.asList("Repair"));
            assertEquals("new dir2 repair: b@dir2", l.next());
            assertEquals("visible dir2 repair: b@dir2", l.next());
            try {
                // An agent's record can only be registered through its own container's shell, so
                // this must throw.
                shell(a).register(b, Arrays.asList("Repair"));
                throw new AssertionError("an agent of another container was registered");
            } catch (DirectoryException expected) {
            }
            d2.shutdown();
            assertEquals("deregister dir2 repair: b@dir2", l.next());
            assertEquals("invisible dir2 repair: b@dir2", l.next());
            // an agent that ends leaves the directory too
            a.stop();
            assertEquals("deregister dir1 repair: a@dir1", l.next());
            assertEquals("invisible dir1 repair: a@dir1", l.next());
            // The "Other" service of a was never subscribed, so nothing more arrives.
            assertNull(l.nextSoon());
        } finally {
            d1.shutdown();
            if (d2 != null) {
                d2.shutdown();
            }
        }
    }
}
