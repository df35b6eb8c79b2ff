/*
 * Shows a modal, non-resizable status dialog with a fixed heading, a progress label and a Cancel
 * button, centred on screen at construction. Callers set a base message with setProgress, then
 * call refreshProgress repeatedly to animate trailing dots. Pressing Cancel only sets the canceled
 * flag; nothing in this dialog acts on that flag.
 */
package across.visio.visual;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/* Displays a simple modal dialog with a progress label which
 * has a cancel button which may be used to cancel action which
 * the dialog is running for
 */

public class StatusDialog extends JDialog
{
    JPanel panel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JLabel progressLabel = new JLabel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JButton CancelButton = new JButton();
    /**
     * Set to true by the Cancel handler and never reset here. It is visible to other classes in
     * the package.
     */
    boolean canceled = false;
    /**
     * Current number of trailing dots, cycling from 0 to MAX_REFRESH - 1.
     */
    int refresh = 0;
    static final int MAX_REFRESH = 5;
    /**
     * Base text without dots, from which refreshProgress rebuilds the label on each call.
     */
    String progress = "";

    public StatusDialog( String title )
    {
        super( (Frame)null, title, true );
        try
        {
            jbInit();
            pack();
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation( ( d.width - getWidth() ) / 2, ( d.height - getHeight() ) / 2 );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
    
    public void setProgress( String progress )
    {
        this.progress = progress;
        progressLabel.setText( progress );
    }
    
    public void refreshProgress()
    {
        // The counter advances before drawing, so from 0 the counts run 1, 2, 3, 4, 0. For
        // "Loading" the label shows "Loading." through "Loading...." and then the bare text again.
        refresh = ( refresh + 1 ) % MAX_REFRESH;
        StringBuffer tmp = new StringBuffer( progress );
        for( int i = 0; i < refresh; i++ )
        {
            tmp.append( '.' );
        }
        progressLabel.setText( tmp.toString() );
        // Marks the layout as stale because the label's width changes with the number of dots.
        this.invalidate();
    }
    
    private void jbInit() throws Exception
    {
        panel1.setLayout( verticalFlowLayout1 );
        jLabel1.setHorizontalAlignment( SwingConstants.CENTER );
        jLabel1.setText( "   Looking for information ...   " );
        progressLabel.setHorizontalAlignment( SwingConstants.CENTER );
        progressLabel.setText( "progess" );
        CancelButton.setText( "Cancel" );
        CancelButton.addActionListener( new StatusDialog_CancelButton_actionAdapter( this ) );
        this.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        this.setModal( true );
        this.setResizable( false );
        this.getContentPane().add( panel1 );
        panel1.add( jLabel1, null );
        panel1.add( progressLabel, null );
        panel1.add( CancelButton, null );
        
        pack();
    }

    void CancelButton_actionPerformed( ActionEvent e )
    {
        canceled = true;
    }
}
