/*
 * Writes a RescuePlan and a RescueTask through one Java object stream, reads them back, and checks
 * the fields of their subclass and list members.
 */
package weldezo.plan;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class RescuePlanTest {

    /** Plans and tasks travel as message content, so they survive serialization whole. */
    @Test
    public void planAndTaskTravelAsMessageContent() throws Exception {
        RescuePlan plan = new RescuePlan();
        plan.getActivities().add(new TransportActivity("d1", "doctor", "car@A<->B", 2));
        OrderConstraint oc = new OrderConstraint();
        oc.setFromId("p1");
        oc.setToId("d1");
        plan.getConstraints().add(oc);
        RescueTask task = new RescueTask("car@A<->B", 3);
        // Arrays.asList gives a serializable list, so the task's field can be written.
        task.setUnavailableResources(Arrays.asList("truck"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(plan);
        out.writeObject(task);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Objects are read in the order they were written, so the plan comes first and the task
        // second.
        RescuePlan copy = (RescuePlan) in.readObject();
        // The list element comes back as its own subclass, so the cast to TransportActivity holds.
        TransportActivity ta = (TransportActivity) copy.getActivities().get(0);
        assertEquals("car@A<->B", ta.getDestination());
        assertEquals(2, ta.getAmount());
        assertEquals("p1", ((OrderConstraint) copy.getConstraints().get(0)).getFromId());
        // The list that is read back is compared with a fresh Arrays.asList by equals, which
        // compares elements in order.
        assertEquals(Arrays.asList("truck"), ((RescueTask) in.readObject()).getUnavailableResources());
    }
}
