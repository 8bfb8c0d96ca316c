/*
 * Starts Principal under Robolectric and lets the main looper run before checking the action bar
 * title, the fragment in fragment_main and the latest dialog. It then presses the dialog's
 * negative button and checks that ListaMinhaAgenda is still the fragment shown.
 */
package bridarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import br.com.jalriria.bridarel.R;

import fragments.ListaMinhaAgenda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher opens Minha Agenda; an empty agenda asks whether to select events. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Test
    public void launcherShowsMinhaAgendaAndOnAnEmptyDatabaseTheSelectionDialog() {
        Principal principal = Robolectric.setupActivity(Principal.class);
        // Work posted to the main looper during setup runs only here, so the assertions below see
        // its effects rather than the state before it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Minha Agenda", principal.getActionBar().getTitle());
        assertTrue(principal.getFragmentManager().findFragmentById(R.id.fragment_main) instanceof ListaMinhaAgenda);

        // getLatestAlertDialog gives the last AlertDialog created in this test, so a later dialog
        // made during setup would be the one checked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Seleção de eventos", shadowOf(dialog).getTitle().toString());
        assertEquals("Você ainda não adicionou nenhum evento na Agenda. Deseja fazer isso agora?", shadowOf(dialog).getMessage().toString());

        // After the click, the looper runs again so the dismissal is done before isShowing is
        // read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(principal.getFragmentManager().findFragmentById(R.id.fragment_main) instanceof ListaMinhaAgenda);
    }
}
