/*
 * Checks that a SimulationTimeoutTask counts simulated time taken from the GIS client service when
 * that service is present, and wall time otherwise. arm queues on the owner a task that records
 * "fired" each time it fires and reschedules itself for 100 once, after the first firing. The
 * simulated test broadcasts SIMULATION_TIME_UPDATE values from a master container and checks after
 * each one whether a firing followed.
 */
package cyvobex.simulation.utils.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cyvobex.protocol.ProtocolTestAgent;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.server.GISServerService;

public class SimulationTimeoutTaskTest {

    private final BlockingQueue<String> fired = new LinkedBlockingQueue<String>();

    /** Fires twice: once after the time given, once after the rescheduled time. */
    private void arm(final ProtocolTestAgent owner, final int timeout) {
        owner.addEvent(() -> new SimulationTimeoutTask(owner, timeout) {
            // Counts how often this task has fired, so that only the first firing reschedules it.
            private int count;

            protected void handleIncomingMessage(Message m) {
            }

            protected void timeout() {
                fired.add("fired");
                if (++count == 1) {
                    rescheduleTimer(100);
                }
            }
        });
    }

    @Test(timeout = 20000)
    public void countsSimulationTimeOfTheGisClient() throws Exception {
        ContainerStartup master = new ContainerStartup();
        master.addService("gis/master", GISServerService.class.getName(), new ArrayList<String>());
        ProtocolTestAgent server = ProtocolTestAgent.start(master, "timer-master", "simulator")[0];
        ContainerStartup client = new ContainerStartup();
        client.addService("gis/client", GISClientService.class.getName(), new ArrayList<String>());
        ProtocolTestAgent owner = ProtocolTestAgent.start(client, "timer-client", "vehicle")[0];
        try {
            GISServerService.Shell gis =
                    (GISServerService.Shell) server.getContainer().getServiceManager().getService(server, "gis/master");
            arm(owner, 500);
            // This runs on the owner's event queue after arm's task, so once "armed" is seen the
            // timer exists before any time update is sent.
            owner.addEvent(() -> fired.add("armed"));
            assertEquals("armed", fired.poll(5, TimeUnit.SECONDS));
            // The timer counts from the first update it sees, 1000. With a timeout of 500 it fires
            // at 1500 but not at 1499. The reschedule of 100 then fires at 1600 but not at 1599,
            // and 5000 gives nothing because there is no second reschedule.
            String[] times = {"1000", "1499", "1500", "1599", "1600", "5000"};
            String[] expected = {null, null, "fired", null, "fired", null};
            for (int i = 0; i < times.length; i++) {
                gis.broadcastTopic("SIMULATION_TIME_UPDATE", times[i]);
                // Each poll waits 300 ms, so an expected null means nothing fired within that
                // window after the update.
                assertEquals(times[i], expected[i], fired.poll(300, TimeUnit.MILLISECONDS));
            }
        } finally {
            owner.getContainer().shutdown();
            server.getContainer().shutdown();
        }
    }

    @Test(timeout = 20000)
    public void countsWallTimeWithoutGisClient() throws Exception {
        ProtocolTestAgent owner = ProtocolTestAgent.start("timer-wall", "vehicle")[0];
        try {
            arm(owner, 100);
            assertEquals("fired", fired.poll(5, TimeUnit.SECONDS));
            assertEquals("fired", fired.poll(5, TimeUnit.SECONDS));
            // After the second firing nothing reschedules the task, so no third firing follows.
            assertNull(fired.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            owner.getContainer().shutdown();
        }
    }
}
