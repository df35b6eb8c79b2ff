/*
 * Sends one request per content value from an initiator task to a participant task and checks
 * which initiator callback fires. A request whose content is ok is expected to come back as a
 * result of done, and any other as a call to informResult with null after the participant reports
 * failure.
 */
package cyvobex.protocol.request;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cyvobex.protocol.ProtocolTestAgent;
import lormero.ontology.Message;

public class RequestTaskTest {

    @Test(timeout = 20000)
    public void requestEndsWithResultOrFailure() throws Exception {
        final ProtocolTestAgent[] a = ProtocolTestAgent.start("request", "initiator", "participant");
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        try {
            a[1].idle = m -> new RequestParticipantTask(a[1], m) {
                protected void processRequest(Message r) {
                    if ("ok".equals(r.getContent())) {
                        informResult("done");
                    } else {
                        failure(0.5);
                    }
                }
            };
            // Each round waits for its own answer before it sends the next request, so the queue
            // never holds answers from two rounds; an INFORM-DONE arriving first would fail the
            // assertion.
            for (final String content : new String[] {"ok", "bad"}) {
                a[0].addEvent(() -> new RequestInitiatorTask(a[0], a[1].getAddress(), content) {
                    protected void informDone() {
                        results.add("INFORM-DONE");
                    }

                    protected void informResult(Object result) {
                        results.add(content + ": " + result);
                    }
                });
                assertEquals(content.equals("ok") ? "ok: done" : "bad: null", results.poll(5, TimeUnit.SECONDS));
            }
        } finally {
            a[0].getContainer().shutdown();
        }
    }
}
