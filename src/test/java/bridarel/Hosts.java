/*
 * Shared fixtures for the Robolectric tests: start the local event server, register a calendar
 * content provider, write rows through the app's DAO, open the preview screen and press add, and
 * flatten cursors and views into strings. Each helper opens and closes what it uses, so tests can
 * call them in any order.
 */
package bridarel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.jalriria.bridarel.R;

import db.AuxDAO;
import db.AuxDataBaseHelper;

import stubs.CalendarProvider;
import stubs.EventServer;

/** Registers the stand-ins of stubs/ as the device and the network would, and reads screens. */
final class Hosts {

    private Hosts() {
    }

    /** The event server on the port that http.proxyPort names, with the rows of stubs/eventos.xml. */
    static HttpServer startEventServer() throws IOException {
        // The path is relative, so tests must run from the directory that holds stubs.
        return EventServer.start(new File("stubs/eventos.xml"));
    }

    /** The calendar provider under com.android.calendar, holding the calendars 1 Pessoal and 2 Trabalho. */
    static void registerCalendar() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // Inserted in this order, so the provider gives Pessoal id 1 and Trabalho id 2, the ids
        // the calendar tests rely on.
        for (String name : new String[] { "Pessoal", "Trabalho" }) {
            ContentValues calendar = new ContentValues();
            calendar.put(Calendars.NAME, name);
            calendar.put(Calendars.OWNER_ACCOUNT, "usuario@example.com");
            context().getContentResolver().insert(Calendars.CONTENT_URI, calendar);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens and closes its own DAO, so it can be called between screens without leaving the
     * database open.
     */
    static void insert(String table, ContentValues row) {
        AuxDAO dao = new AuxDAO(context());
        dao.openDatabase();
        dao.insereRegistro(table, row);
        dao.closeDatabase();
    }

    /** The rows of a cursor, which it then closes: columns joined by "|", rows by "\n". */
    static String rows(Cursor cursor) {
        StringBuilder rows = new StringBuilder();
        // moveToNext starts from before the first row, so a fresh cursor is read from its start
        // and an empty one gives an empty string.
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // The nested ternary picks the separator: nothing for the first value overall, |
                // between columns, a newline before the first column of a later row; rows (1, a)
                // and (2, b) give 1|a, newline, 2|b. A NULL column appends the text null.
                rows.append(i > 0 ? "|" : rows.length() > 0 ? "\n" : "").append(cursor.getString(i));
            }
        }
        cursor.close();
        return rows.toString();
    }

    /** The rows an SQL query gives on the app's database. */
    static String rows(String sql) {
        SQLiteDatabase db = new AuxDataBaseHelper(context()).getReadableDatabase();
        String rows = rows(db.rawQuery(sql, null));
        db.close();
        return rows;
    }

    /** Atividade for a TEMP event "Evento N", opened as the explore screen opens it. */
    static Atividade preview(String codigo) {
        ContentValues temp = new ContentValues();
        temp.put("codigo", codigo);
        // Every preview event gets the same date, type and place; only the code, name and synopsis
        // differ.
        temp.put("data", "2027-03-07 19:30:00");
        temp.put("tipo", "Concerto");
        temp.put("sinopse", "Sinopse do evento " + codigo);
        temp.put("nome_atividade", "Evento " + codigo);
        temp.put("local", "Teatro Municipal");
        temp.put("cidade_estado", "Ouro Preto-MG");
        insert("TEMP", temp);
        Intent intent = new Intent(context(), Atividade.class).putExtra("id", codigo).putExtra("dataHora", "dia 07/03 às 19h30min");
        // setup drives create, start and resume, so the preview's views and add button are ready.
        return Robolectric.buildActivity(Atividade.class, intent).setup().get();
    }

    /** Taps "add to agenda" and gives the toast that answers (the import runs at once: see ShadowPausedAsyncTask). */
    static String add(Atividade atividade) {
        atividade.findViewById(R.id.addAgenda).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a view shows, a line per TextView; a list shows each of its adapter's rows. */
    static String text(View view) {
        // Invisible or gone views contribute nothing, which also drops all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Each row is built through getView with no recycled view, so rows outside the
                // visible area are included and the result does not depend on layout.
                text.append(text(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
