/*
 * Robolectric tests of the preview screen Atividade, of adding an event to the agenda through the
 * local event server, and of Utilitarios' calendar calls against a registered provider with two
 * calendars. AsyncTasks run inline, so each add finishes, writes its rows and shows its toast
 * before the test reads them. CONFIG rows inserted by a test decide whether and where an import
 * writes a calendar event.
 */
package bridarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.jalriria.bridarel.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The event preview, its import from the event server and the calendar entries. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private HttpServer eventServer;

    @Before
    public void startHosts() throws Exception {
        // Inline execution lets Hosts.add read the toast of the finished import.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        eventServer = Hosts.startEventServer();
        Hosts.registerCalendar();
    }

    @After
    public void stopHosts() {
        eventServer.stop(0);
    }

    private static String calendar(android.net.Uri uri, String... columns) {
        // Reads the given columns of every row under the URI as one string; a projection may be an
        // expression such as DTEND - DTSTART.
        return Hosts.rows(Hosts.context().getContentResolver().query(uri, columns, null, null, null));
    }

    private static void config(String insereCalendario, Integer calendarioDefault) {
        ContentValues config = new ContentValues();
        config.put("insere_calendario", insereCalendario);
        // A null default is stored as NULL, leaving no default calendar.
        config.put("calendario_default", calendarioDefault);
        Hosts.insert("CONFIG", config);
    }

    @Test
    public void previewShowsDayTimeAndSinopseUnderTheEventNameAndUpCloses() {
        Atividade atividade = Hosts.preview("101");
        assertEquals("Evento 101", atividade.getActionBar().getTitle());
        // The label shows the dataHora extra, a blank line and the TEMP row's sinopse.
        assertEquals("dia 07/03 às 19h30min\n\nSinopse do evento 101",
                ((TextView) atividade.findViewById(R.id.lblDescAtividade)).getText().toString());
        atividade.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(atividade.isFinishing());
    }

    @Test
    public void addImportsTheServersRowsOnceAndTheEventShowsInMinhaAgenda() {
        Atividade atividade = Hosts.preview("101");
        assertEquals("Evento inserido na Agenda.", Hosts.add(atividade));
        // The import stores version 1 of event 101 visible and with an empty end date; the
        // following queries check its type, ticket, audience and people rows.
        assertEquals("1|Orquestra Sinfônica|true|", Hosts.rows("select PRO_I_VERSAO, ATI_V_NOME, PRO_B_VISIVEL, PRO_D_DATA_FIM from AGENDA where PRO_I_CODIGO = 101"));
        assertEquals("1|Concerto", Hosts.rows("select PRO_I_VERSAO, TIP_V_NOME from TIPO_ATIVIDADE where PRO_I_CODIGO = 101"));
        assertEquals("Inteira|40,00\nMeia|20,00", Hosts.rows("select TIP_V_DESCRICAO, ETI_V_VALOR from TIPO_INGRESSO where PRO_I_VERSAO = 1 order by 1"));
        assertEquals("Livre", Hosts.rows("select PUB_V_NOME from PUBLICO where PRO_I_CODIGO = 101 and PRO_I_VERSAO = 1"));
        assertEquals("Ana Souza|Maestrina", Hosts.rows("select PES_V_NOME, FUN_V_NOME from PESSOA where PRO_I_CODIGO = 101 and PRO_I_VERSAO = 1"));

        // A second add for the same event is refused with its own toast and leaves AGENDA at one
        // row.
        assertEquals("Evento já inserido na Agenda.", Hosts.add(atividade));
        assertEquals("1", Hosts.rows("select count(*) from AGENDA"));

        Principal principal = Robolectric.setupActivity(Principal.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Hosts.text(principal.findViewById(R.id.fragment_main)).startsWith("Orquestra Sinfônica\n"));
    }

    @Test
    public void addWithoutInternetImportsNothing() {
        Atividade atividade = Hosts.preview("101");
        ConnectivityManager connectivity = (ConnectivityManager) atividade.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the add shows the no-connection toast and writes nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Sem conexão à Internet. Tente novamente mais tarde.", Hosts.add(atividade));
        assertEquals("0", Hosts.rows("select count(*) from AGENDA"));
    }

    @Test
    public void addWithTheServerDownImportsNothing() {
        Atividade atividade = Hosts.preview("102");
        eventServer.stop(0);
        assertEquals("Ocorreram problemas ao sincronizar os dados do evento.", Hosts.add(atividade));
        // A failed download leaves both AGENDA and TIPO_ATIVIDADE empty, so no partial import
        // remains.
        assertEquals("0|0", Hosts.rows("select (select count(*) from AGENDA), (select count(*) from TIPO_ATIVIDADE)"));
    }

    @Test
    public void importWithDefaultCalendarAddsTheEventAndAReminderAndKeepsItsId() {
        config("true", 2);
        assertEquals("Evento inserido na Agenda.", Hosts.add(Hosts.preview("101")));

        String event = calendar(Events.CONTENT_URI, Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.EVENT_LOCATION);
        // The title joins type and name as Concerto: Orquestra Sinfônica, and the event lands in
        // calendar 2, the configured default.
        assertEquals("1|2|Concerto: Orquestra Sinfônica|Rua das Flores, 100, Ouro Preto, Minas Gerais", event);
        // The projection subtracts start from end: 3600000 ms, that is 60 × 60 × 1000, a one-hour
        // event.
        assertEquals("3600000", calendar(Events.CONTENT_URI, Events.DTEND + " - " + Events.DTSTART));
        // One reminder on event 1, as an alert 120 minutes ahead.
        assertEquals("1|" + Reminders.METHOD_ALERT + "|120", calendar(Reminders.CONTENT_URI, Reminders.EVENT_ID, Reminders.METHOD, Reminders.MINUTES));
        // The calendar event id 1 is saved on the agenda row.
        assertEquals("1", Hosts.rows("select PRO_I_ID_CALENDAR from AGENDA where PRO_I_CODIGO = 101"));
    }

    @Test
    public void withoutDefaultCalendarTheChosenCalendarIsSavedAndGetsTheEvent() {
        config("true", null);
        Atividade atividade = Hosts.preview("102");
        Hosts.add(atividade);
        // Without a default calendar the add writes no calendar event.
        assertEquals("", calendar(Events.CONTENT_URI, Events._ID));

        // Calling addToCalendar directly with no default opens a chooser listing the provider's
        // calendars by name.
        new Utilitarios(atividade).addToCalendar(atividade, 102, "Teatro: O Auto", "Peça", "Praça", 1000L, 2000L, true);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calendários", shadowOf(chooser).getTitle().toString());
        assertEquals("Pessoal|Trabalho", TextUtils.join("|", shadowOf(chooser).getItems()));
        // Choosing item 1, Trabalho, stores its id 2 as the default and writes the event there
        // with the given start and end.
        shadowOf(chooser).clickOnItem(1);

        assertEquals("2|true", Hosts.rows("select calendario_default, insere_calendario from CONFIG"));
        assertEquals("1|2|Teatro: O Auto|1000|2000", calendar(Events.CONTENT_URI, Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DTSTART, Events.DTEND));
        assertEquals("1", Hosts.rows("select PRO_I_ID_CALENDAR from AGENDA where PRO_I_CODIGO = 102"));
    }

    @Test
    public void withNoCalendarNothingIsOfferedAndItIsLogged() {
        // Deleting every calendar leaves the chooser nothing to list; no dialog opens and a
        // message is logged under the Calendar tag.
        Hosts.context().getContentResolver().delete(Calendars.CONTENT_URI, null, null);
        Atividade atividade = Hosts.preview("102");
        new Utilitarios(atividade).addToCalendar(atividade, 102, "Teatro: O Auto", "Peça", "Praça", 1000L, 2000L, true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("Calendar").get(0).msg.contains("Nenhum calendário localizado."));
    }

    @Test
    public void checkExisteEventoOnlyWhileTheCalendarEventExists() {
        config("true", 1);
        Hosts.add(Hosts.preview("101"));
        Utilitarios utilitarios = new Utilitarios(Hosts.context());
        assertTrue(utilitarios.checkExisteEvento(101));
        assertFalse(utilitarios.checkExisteEvento(102));
        // checkExisteEvento goes by the provider, not only the stored id: once the events are
        // deleted, 101 is no longer found.
        Hosts.context().getContentResolver().delete(Events.CONTENT_URI, null, null);
        assertFalse(utilitarios.checkExisteEvento(101));
    }
}
