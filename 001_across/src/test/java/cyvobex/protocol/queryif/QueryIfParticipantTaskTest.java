/*
 * Checks that a query-if participant answers each query with true or false as its processQuery
 * override decides. The asker sends a positive and then a negative number and reads each reply
 * from a queue, waiting up to five seconds for each one.
 */
package cyvobex.protocol.queryif;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cyvobex.protocol.ProtocolTestAgent;
import lormero.ontology.Message;

public class QueryIfParticipantTaskTest {

    @Test(timeout = 20000)
    public void queryIfAnsweredTrueAndFalse() throws Exception {
        final ProtocolTestAgent[] a = ProtocolTestAgent.start("query-if", "asker", "participant");
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        try {
            // The factory gets the incoming message m, and the override maps content 1 to
            // informTrue and content -1 to informFalse.
            a[1].idle = m -> new QueryIfParticipantTask(a[1], m, true) {
                protected void processQuery(Message q) {
                    if ((Integer) q.getContent() > 0) {
                        informTrue();
                    } else {
                        informFalse();
                    }
                }
            };
            a[0].ask(a[1].getAddress(), "QUERY-IF", "QUERY", 1, answers);
            assertEquals("INFORM-T/F TRUE", answers.poll(5, TimeUnit.SECONDS));
            a[0].ask(a[1].getAddress(), "QUERY-IF", "QUERY", -1, answers);
            assertEquals("INFORM-T/F FALSE", answers.poll(5, TimeUnit.SECONDS));
        } finally {
            a[0].getContainer().shutdown();
        }
    }
}
