/*
 * Robolectric tests of Utilitarios: the app finders against a shadow package manager, getImage
 * against the local event server, the two date parsers on good and bad text, and the dialog and
 * toast helpers.
 */
package bridarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Utilitarios' app finders, getImage, date conversions and messages. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Built on the application context; the message test makes its own on an activity, since a
     * dialog needs an activity window.
     */
    private final Utilitarios utilitarios = new Utilitarios(Hosts.context());

    private static void install(String packageName, String activity, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, activity);
        PackageManager pm = Hosts.context().getPackageManager();
        // Registers the activity and then a filter with the given action and type, so implicit
        // intents the finders build can resolve to it.
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action, type);
        // Activity starts and default-only queries match only filters in CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void appFindersFindOnlyInstalledApps() throws Exception {
        assertNull(utilitarios.findTwitterClient());
        assertNull(utilitarios.findGmailClient());
        assertFalse(utilitarios.findMapsApp());
        // The last finder returns its intent with the package set even though nothing is
        // installed; the others give null or false.
        assertEquals("com.whatsapp", utilitarios.findWhatsApp().getPackage());

        install("com.twitter.android", "com.twitter.android.Compose", Intent.ACTION_SEND, "text/plain");
        // Each filter's action and MIME type mirror the intent its finder queries, including the
        // plain/text order for the mail app.
        install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", Intent.ACTION_SEND, "plain/text");
        install("com.waze", "com.waze.MainActivity", Intent.ACTION_VIEW, "text/plain");
        assertEquals("com.twitter.android", utilitarios.findTwitterClient().getPackage());
        assertEquals("com.google.android.gm.ComposeActivityGmail", utilitarios.findGmailClient().getComponent().getClassName());
        assertTrue(utilitarios.findMapsApp());
    }

    @Test
    public void getImageGivesTheBytesAtTheUrlAndNullWhenItFails() throws Exception {
        String url = "http://app.example/bridarel/api/producao/2.0/importa_evento.php?codigo=102";
        HttpServer eventServer = Hosts.startEventServer();
        byte[] bytes;
        try {
            bytes = utilitarios.getImage(url);
        } finally {
            eventServer.stop(0);
        }
        assertTrue(new String(bytes, StandardCharsets.UTF_8).contains("<ATI_V_NOME>O Auto da Compadecida</ATI_V_NOME>"));
        assertNull(utilitarios.getImage(url));
    }

    @Test
    public void datesConvertGoodTextAndRefuseBadText() throws Exception {
        long inicio = LocalDateTime.of(2027, 3, 7, 19, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // dateLong reads the dash form with time in the default zone; any other layout, or empty
        // text, gives 0.
        assertEquals(inicio, utilitarios.dateLong("2027-03-07 19:30:00"));
        assertEquals(0, utilitarios.dateLong("07/03/2027"));
        assertEquals(0, utilitarios.dateLong(""));

        assertEquals(inicio, Utilitarios.formataData("2027-03-07 19:30:00").getTime());
        assertNull(Utilitarios.formataData(""));
        assertNull(Utilitarios.formataData(null));
        // formataData gives null for null or empty text but, unlike dateLong, throws
        // ParseException for text in another layout.
        assertThrows(java.text.ParseException.class, () -> Utilitarios.formataData("07/03/2027"));
    }

    @Test
    public void messagesAreShownAsDialogAndToast() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Utilitarios naTela = new Utilitarios(activity);
        naTela.ExibirMensagem("Aviso", "Evento removido.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Aviso", shadowOf(dialog).getTitle().toString());
        assertEquals("Evento removido.", shadowOf(dialog).getMessage().toString());
        // The dialog carries a single neutral OK button.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        naTela.showToast("Evento inserido no calendário com sucesso.");
        assertEquals("Evento inserido no calendário com sucesso.", ShadowToast.getTextOfLatestToast());
    }
}
