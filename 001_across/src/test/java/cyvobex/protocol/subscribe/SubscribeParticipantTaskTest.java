/*
 * Checks a subscribe participant. The subscription itself triggers a first INFORM-RESULT, later
 * informResult calls on the same task send more, and after cancelTask nothing more reaches the
 * subscriber.
 */
package cyvobex.protocol.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cyvobex.protocol.ProtocolTestAgent;
import lormero.ontology.Message;

public class SubscribeParticipantTaskTest {

    /**
     * Kept in a field so that events queued later on the participant can call informResult on the
     * task the factory built.
     */
    private SubscribeParticipantTask task;

    @Test(timeout = 20000)
    public void eachChangeSendsInformResultUntilCancelled() throws Exception {
        final ProtocolTestAgent[] a = ProtocolTestAgent.start("subscribe", "subscriber", "participant");
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        try {
            a[1].idle = m -> {
                task = new SubscribeParticipantTask(a[1], m, false) {
                    protected void processSubscribe(Message s) {
                        informResult(s.getContent() + "=1");
                    }
                };
                task.start();
            };
            // The content price comes back through processSubscribe as price=1.
            a[0].ask(a[1].getAddress(), "SUBSCRIBE", "SUBSCRIBE", "price", answers);
            assertEquals("INFORM-RESULT price=1", answers.poll(5, TimeUnit.SECONDS));
            a[1].addEvent(() -> task.informResult("price=2"));
            assertEquals("INFORM-RESULT price=2", answers.poll(5, TimeUnit.SECONDS));
            // Cancels and sends in the same event; the 300 ms poll then expects that no price=3
            // reaches the subscriber.
            a[1].addEvent(() -> {
                task.cancelTask();
                task.informResult("price=3");
            });
            assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            a[0].getContainer().shutdown();
        }
    }
}
