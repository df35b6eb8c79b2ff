/*
 * Tests three parts of the repair vehicle agent on their own. Each part is subclassed so that the
 * calls it would send out are recorded: the activity handler's replies, the movement controller's
 * commands and the sensor's description requests. Each test runs the object through a short
 * sequence of calls, then compares the recorded list or the queried state with the expected
 * result.
 */
package across.agents.emergency.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import across.agents.driver.data.Route;
import across.agents.emergency.centre.AcrossActivity;
import across.data.Waypoint;
import across.data.simulation.SimulationObjectDescription;

import cyvobex.simulation.ontology.Sensor;
import cyvobex.simulation.ontology.SensoryData;
import cyvobex.simulation.ontology.SensoryDataRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RepairVehicleTest {

    /** An activity of unknown type, or an effect without WHERE, is answered as failed. */
    @Test
    public void activityThatCannotStartIsReportedFailed() {
        // Holds each result passed to sendInformResult, in order of arrival.
        final List<Object> results = new ArrayList<Object>();
        // logSevere is overridden with an empty body, so logging a refused activity has no effect
        // here.
        RepairVehicleAgent agent = new RepairVehicleAgent() {
            public void logSevere(String msg) {
            }
        };
        // The task gets null as its second argument; only sendInformResult is called on it, and
        // that is overridden to record the result.
        RepairRequestParticipantTask rpt = new RepairRequestParticipantTask(agent, null, false) {
            public void sendInformResult(Object res) {
                results.add(res);
            }
        };
        // Each activity is handed to the handler and run at once, so each type gives one reply;
        // the test expects false for both.
        for (String type : new String[] {"ACTIVITY_UNKNOWN", "ACTIVITY_EFFECT"}) {
            AcrossActivity act = new AcrossActivity();
            act.setActivityType(type);
            agent.myActivityHandler.handleActivity(act, rpt);
            agent.myActivityHandler.run();
        }
        assertEquals(Arrays.asList(false, false), results);
    }

    private static Route route(String... nodes) {
        Route r = new Route();
        for (String n : nodes) {
            r.addWaypoint(new Waypoint(n));
        }
        return r;
    }

    /** A new goal keeps the vehicle on its way; a stop is not undone by the STOPPED report. */
    @Test
    public void newGoalAndStopWhileDriving() {
        final List<String> sent = new ArrayList<String>();
        RepairVehicleMovement mv = new RepairVehicleMovement(new RepairVehicleAgent()) {
            protected void controlMoveTo(String waypointName) {
                sent.add(waypointName);
            }

            protected void controlStop() {
                sent.add("stop");
            }
        };
        // The vehicle starts at A and is first given the route B, C. The STOPPED report at A moves
        // it on to B. A new route to D follows, then a stop, then another STOPPED report.
        mv.actualLoc = "A";
        mv.moveAlongRoute(route("B", "C"));
        mv.handleMovementTopic("A", "CONTROL_RESPONSE_STOPPED");
        mv.moveAlongRoute(route("D"));
        mv.stopMovement();
        mv.handleMovementTopic("A", "CONTROL_RESPONSE_STOPPED");
        // Expected sequence: a move to A, a move to B after the first STOPPED report, B again when
        // the route to D arrives, then "stop". The last STOPPED report adds nothing.
        assertEquals(Arrays.asList("A", "B", "B", "stop"), sent);
    }

    /**
     * Builds one sensor with one record per visible object, typed as a simulation object; with no
     * arguments the sensor has no records, so nothing is in sight.
     */
    private static SensoryData seen(String... objects) {
        Sensor sen = new Sensor();
        for (String o : objects) {
            SensoryDataRecord r = new SensoryDataRecord();
            r.targetContainerName = o;
            r.targetEntityType = "SIMULATION_OBJECT_TYPE";
            sen.sensoryDataRecord.add(r);
        }
        SensoryData sd = new SensoryData();
        sd.sensor.add(sen);
        return sd;
    }

    /** A description that comes after its object left sight does not bring the object back. */
    @Test
    public void lateDescriptionOfObjectOutOfSight() {
        // askForObjectDescription is overridden with an empty body, so seeing Accident1 records
        // nothing and sends nothing.
        RepairVehicleSensors s = new RepairVehicleSensors(new RepairVehicleAgent()) {
            protected void askForObjectDescription(String objId) {
            }
        };
        SimulationObjectDescription sod = new SimulationObjectDescription();
        sod.setName("Accident1");
        s.processSensorTopic(seen("Accident1"));
        s.handleTopic("TOPIC_SIMULATION_OBJECT", sod, null);
        // The stored description is expected to be the same instance that was delivered.
        assertSame(sod, s.getObjectsDescription("Accident1"));
        // An empty sighting takes Accident1 out of sight, and the repeated description after it
        // must not bring it back.
        s.processSensorTopic(seen());
        s.handleTopic("TOPIC_SIMULATION_OBJECT", sod, null);
        assertFalse(s.isObjectInSight("Accident1"));
    }
}
