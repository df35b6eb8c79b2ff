/*
 * Checks that a query-ref participant whose processQuery calls refuse sends a REFUSE reply back to
 * the asker, which reads it from a queue within five seconds.
 */
package cyvobex.protocol.queryref;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cyvobex.protocol.ProtocolTestAgent;
import lormero.ontology.Message;

public class QueryRefParticipantTaskTest {

    @Test(timeout = 20000)
    public void queryRefRefused() throws Exception {
        final ProtocolTestAgent[] a = ProtocolTestAgent.start("query-ref", "asker", "participant");
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        try {
            // The factory also starts the task it builds; the expected reply text shows that the
            // refusal carries no content.
            a[1].idle = m -> new QueryRefParticipantTask(a[1], m, false) {
                protected void processQuery(Message q) {
                    refuse();
                }
            }.start();
            a[0].ask(a[1].getAddress(), "QUERY-REF", "QUERY", "team proposal", answers);
            assertEquals("REFUSE null", answers.poll(5, TimeUnit.SECONDS));
        } finally {
            a[0].getContainer().shutdown();
        }
    }
}
