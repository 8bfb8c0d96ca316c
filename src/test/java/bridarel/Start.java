/*
 * Starts the event server that Hosts gives, registers the calendar, launches Principal and prints
 * what it shows, and always stops the server at the end.
 */
package bridarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric (README): registers the stand-ins of stubs/, opens the launcher
 * and prints what its screen shows. Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer eventServer = Hosts.startEventServer();
        try {
            // Registration happens before setupActivity, so it is already in place when the
            // activity is created.
            Hosts.registerCalendar();
            Principal principal = Robolectric.setupActivity(Principal.class);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + principal.getActionBar().getTitle());
            System.out.print(Hosts.text(principal.findViewById(br.com.jalriria.bridarel.R.id.fragment_main)));
            // getLatestDialog is typed as Dialog and gives null if no dialog was made; a cast of
            // null passes, so the check below covers both no dialog and one already closed.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ShadowAlertDialog shadow = shadowOf(dialog);
                System.out.println("[" + shadow.getTitle() + "] " + shadow.getMessage());
                // Only the positive and negative buttons are read, so the dialog is expected to
                // have both.
                for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
                    Button button = dialog.getButton(which);
                    System.out.println("  (" + button.getText() + ")");
                }
            }
        } finally {
            // Stopping in finally with no delay means the server does not outlive this run, even
            // when setup or printing throws.
            eventServer.stop(0);
        }
    }
}
