/*
 * Runs MRDialog.main on its own thread and finds its windows by polling Window.getWindows. It
 * presses buttons on the event thread to go from the main dialog to the query dialog, then quits
 * through a message box, and expects main's thread to end. The test is skipped on a headless
 * display.
 */
package across.visio.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** MRDialog.main with its Query and Quit buttons (needs a display, e.g. xvfb-run). */
public class MRDialogTest {

    /**
     * Polls up to 250 times at 20 ms and returns the first showing window of the type. Otherwise
     * it fails with the type's name.
     */
    private static Window showing(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return w;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void click(JButton button) {
        // doClick runs on the event thread. The call returns at once, so the callers wait with
        // showing().
        SwingUtilities.invokeLater(button::doClick);
    }

    @Test(timeout = 20000)
    public void mainShowsTheSampleDialogAndQueryOpensTheQueryDialog() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // main is run on a separate thread so that a blocking main does not stall the test.
        Thread main = new Thread(() -> MRDialog.main(new String[0]));
        main.start();
        MRDialog dialog = (MRDialog) showing(MRDialog.class);
        assertEquals(1, dialog.ModelOPanels.getTabCount());
        click(dialog.queryButton);
        QueryDialog query = (QueryDialog) showing(QueryDialog.class);
        assertEquals("Query to ...", query.getTitle());
        click(query.evaluateButton);
        click(dialog.quitButton);
        // Quit is expected to show a MessageBox, and pressing its OK button lets main finish.
        click(((MessageBox) showing(MessageBox.class)).okButton);
        // Waits at most 5 s before asserting that main has ended.
        main.join(5000);
        assertFalse(main.isAlive());
    }
}
