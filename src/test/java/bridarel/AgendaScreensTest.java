/*
 * Robolectric tests of the agenda screens, each starting from events 101 and 102 imported through
 * the preview screen against a local event server. Tests launch Principal, idle the main looper so
 * fragment transactions and posted work run, then read lists through Hosts.text, which flattens
 * each row to its visible text lines. Direct DAO writes before launch reshape the data a test
 * sees.
 */
package bridarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalriria.bridarel.R;

import com.sun.net.httpserver.HttpServer;

import db.AuxDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** From the launcher: Minha Agenda's cards, swipe and undo, the detail and the explore screen. */
@RunWith(RobolectricTestRunner.class)
public class AgendaScreensTest {

    private HttpServer eventServer;

    @Before
    public void importEvents() throws Exception {
        // Runs AsyncTask work inline, so each import finishes before Hosts.add reads its toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        eventServer = Hosts.startEventServer();
        Hosts.add(Hosts.preview("101"));
        Hosts.add(Hosts.preview("102"));
    }

    @After
    public void stopServer() {
        eventServer.stop(0);
    }

    private static Principal launch() {
        Principal principal = Robolectric.setupActivity(Principal.class);
        // setupActivity returns after onResume, but the fragment commit is only posted; idling the
        // looper runs it so the list exists.
        shadowOf(Looper.getMainLooper()).idle();
        return principal;
    }

    /** The list that fragment_main shows now. */
    private static ListView list(Principal principal) {
        return (ListView) principal.findViewById(R.id.carddemo_list_gplaycard);
    }

    private static int thumbnail(ListView list, int row) {
        // The ImageView is taken as the first child of each row view; only rows currently laid out
        // can be read this way, since getChildAt counts visible children.
        ImageView thumbnail = (ImageView) ((ViewGroup) list.getChildAt(row)).getChildAt(0);
        return shadowOf(thumbnail.getDrawable()).getCreatedFromResId();
    }

    private static String line(String text, int index) {
        return text.split("\n")[index];
    }

    private static void swipe(View row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down near the left edge, move to the middle, up near the right edge within 100 ms: a
        // left-to-right drag over almost the whole row, after which idling runs whatever the
        // gesture posted.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, 12, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, row.getWidth() - 10, 12, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachVisibleEventIsACardWithTitleSecondaryTitleAndThumbnail() {
        AuxDAO dao = new AuxDAO(Hosts.context());
        dao.openDatabase();
        ContentValues semDesenho = new ContentValues();
        // Event 102 gets icon code 7, for which the assertion below expects the logo drawable,
        // while event 101 keeps icone_3.
        semDesenho.put("TIP_I_ICONE", 7);
        dao.atualizaRegistro("TIPO_ATIVIDADE", semDesenho, "PRO_I_CODIGO = 102");
        dao.closeDatabase();

        ListView list = list(launch());
        assertEquals("Orquestra Sinfônica\nConcerto, dia 07/03 (domingo)  às 19h30min no Teatro Municipal - Ouro Preto-MG\n"
                + "O Auto da Compadecida\nTeatro, dia 08/03 (segunda-feira)  às 16h00min na Praça Tiradentes - Ouro Preto-MG\n",
                Hosts.text(list));
        assertEquals(R.drawable.icone_3, thumbnail(list, 0));
        assertEquals(R.drawable.logo_bridarel, thumbnail(list, 1));
    }

    @Test
    public void swipeHidesTheEventAndUndoShowsItAgain() {
        ListView list = list(launch());
        swipe(list.getChildAt(0));
        assertEquals("false", Hosts.rows("select PRO_B_VISIVEL from AGENDA where PRO_I_CODIGO = 101"));
        assertEquals("O Auto da Compadecida", line(Hosts.text(list), 0));
        assertEquals("Desfazer", line(Hosts.text(list), 2));

        // Child 1 is that undo row; clicking it restores the flag, puts 101 back in first place
        // and removes the undo row, leaving two cards of two lines each.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", Hosts.rows("select PRO_B_VISIVEL from AGENDA where PRO_I_CODIGO = 101"));
        assertEquals("Orquestra Sinfônica", line(Hosts.text(list), 0));
        assertEquals(4, Hosts.text(list).split("\n").length);
    }

    @Test
    public void tapOpensTheDetailOfTheEventsLatestVersion() {
        Principal principal = launch();
        list(principal).getChildAt(0).performClick();
        Intent detalhe = shadowOf(principal).getNextStartedActivity();
        assertEquals(AtividadeDetalhe.class.getName(), detalhe.getComponent().getClassName());
        assertEquals("101", detalhe.getStringExtra("id"));

        // The detail is built from the very intent the tap produced, so the id extra flows through
        // unchanged.
        AtividadeDetalhe atividade = Robolectric.buildActivity(AtividadeDetalhe.class, detalhe).setup().get();
        assertEquals("Orquestra Sinfônica", atividade.getActionBar().getTitle());
        // Each <br> of the detail HTML becomes a newline; trim removes the trailing ones left by
        // the final <br>.
        assertEquals("Concerto\ndia 07/03 (domingo) às 19h30min\nTeatro Municipal - Rua das Flores, 100, Ouro Preto-MG\n\n"
                + "Concerto de abertura\nChegar com 30 minutos de antecedência\n\nPessoas\nAna Souza (Maestrina)\n\n"
                + "Ingressos\n- Inteira: 40,00\n- Meia: 20,00\n\nPúblico\nLivre",
                ((TextView) atividade.findViewById(R.id.lblDescAtividade)).getText().toString().trim());
        atividade.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(atividade.isFinishing());
    }

    @Test
    public void emptyAgendaOffersTheExploreScreenOfTheEventsNeitherAddedNorRejected() {
        AuxDAO dao = new AuxDAO(Hosts.context());
        dao.openDatabase();
        ContentValues oculto = new ContentValues();
        oculto.put("PRO_B_VISIVEL", "false");
        // A null where clause updates every AGENDA row, so 101 and 102 stay in the agenda but
        // hidden, leaving Minha Agenda empty.
        dao.atualizaRegistro("AGENDA", oculto, null);
        ContentValues rejeitado = new ContentValues();
        rejeitado.put("PRO_I_CODIGO", 201);
        dao.insereRegistro("REJEICAO", rejeitado);
        dao.closeDatabase();
        // Adds TEMP rows 201 and 202; 101 and 102 also have TEMP rows from the setup, yet only 202
        // is listed below because the others are in the agenda, even hidden, or rejected.
        Hosts.preview("201");
        Hosts.preview("202");

        Principal principal = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The empty agenda opens a dialog whose positive button switches fragment_main to the
        // explore screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Explorar", principal.getActionBar().getTitle());
        ListView list = list(principal);
        assertEquals("Evento 202\nConcerto, dia 07/03 às 19h30min - Teatro Municipal - Ouro Preto-MG\n", Hosts.text(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent atividade = shadowOf(principal).getNextStartedActivity();
        assertEquals(Atividade.class.getName(), atividade.getComponent().getClassName());
        assertEquals("202", atividade.getStringExtra("id"));
        assertEquals("dia 07/03 às 19h30min", atividade.getStringExtra("dataHora"));
    }
}
