/*
 * Tests of AuxDataBaseHelper's schema and upgrade and of the DAO's activity-type and ticket calls,
 * run on Robolectric's application database.
 */
package bridarel;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import db.AuxDAO;
import db.AuxDataBaseHelper;

/** The database's creation and upgrade, the activity-type filter and the ticket calls. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final AuxDAO dao = new AuxDAO(Hosts.context());

    private static String tables(SQLiteDatabase db) {
        // Excludes android_metadata, which Android adds to every database, so only the app's
        // tables are compared.
        return Hosts.rows(db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'android%' order by 1", null));
    }

    @Test
    public void createdAtVersion2AndAVersion1DatabaseIsUpgraded() {
        SQLiteDatabase novo = new AuxDataBaseHelper(Hosts.context()).getReadableDatabase();
        assertEquals(2, novo.getVersion());
        assertEquals("AGENDA\nCONFIG\nPESSOA\nPUBLICO\nREJEICAO\nTEMP\nTIPO_ATIVIDADE\nTIPO_ATIVIDADE_FILTRO\nTIPO_INGRESSO", tables(novo));
        novo.close();

        Hosts.context().deleteDatabase("bridarel_novo");
        // A file named as the helper's database, at version 1 with only CONFIG, makes the next
        // getReadableDatabase run the upgrade instead of creation.
        SQLiteDatabase versao1 = Hosts.context().openOrCreateDatabase("bridarel_novo", 0, null);
        versao1.execSQL("CREATE TABLE CONFIG (calendario_default INTEGER, insere_calendario BOOL, distancia_busca INTEGER)");
        versao1.setVersion(1);
        versao1.close();

        SQLiteDatabase atualizado = new AuxDataBaseHelper(Hosts.context()).getReadableDatabase();
        assertEquals(2, atualizado.getVersion());
        // The upgrade from 1 to 2 only adds TIPO_ATIVIDADE_FILTRO; it creates none of the other
        // tables.
        assertEquals("CONFIG\nTIPO_ATIVIDADE_FILTRO", tables(atualizado));
        atualizado.close();
    }

    @Test
    public void activityTypesAreKeptOncePerCodeAndFilteredWhenOff() {
        dao.openDatabase();
        dao.insereTipoAtividade("5", "Teatro");
        dao.insereTipoAtividade("3", "Concerto");
        // The second insert for code 5 is ignored: the listing keeps the first name, is ordered by
        // code and shows filter 1 for each type.
        dao.insereTipoAtividade("5", "Teatro de rua");
        assertEquals("3|Concerto|1\n5|Teatro|1", Hosts.rows(dao.cursorListaTiposAtividades()));
        // The filter cursor lists only codes whose FILTRO was switched off, so it stays empty
        // until then.
        assertEquals("", Hosts.rows(dao.cursorTiposAtividadesFiltro()));

        ContentValues desligado = new ContentValues();
        desligado.put("FILTRO", "false");
        dao.atualizaRegistro("TIPO_ATIVIDADE_FILTRO", desligado, "CODIGO = 5");
        assertEquals("5", Hosts.rows(dao.cursorTiposAtividadesFiltro()));
        dao.closeDatabase();
    }

    @Test
    public void ticketDisplayCodeIsNWithoutTicketsAndExcluiRegistroDeletesThem() {
        dao.openDatabase();
        ContentValues ingresso = new ContentValues();
        ingresso.put("TIP_I_CODIGO", 1);
        ingresso.put("PRO_I_CODIGO", 101);
        ingresso.put("PRO_I_VERSAO", 1);
        ingresso.put("TIP_V_DESCRICAO", "Inteira");
        ingresso.put("ETI_V_VALOR", "40,00");
        ingresso.put("TIP_V_EXIBICAO", "G");
        dao.insereRegistro("TIPO_INGRESSO", ingresso);
        // The call returns the TIP_V_EXIBICAO string of the given code and version, and N when no
        // ticket row matches, as for version 2 here.
        assertEquals("G", dao.cursorTipoCobrancaIngresso("101", "1"));
        assertEquals("N", dao.cursorTipoCobrancaIngresso("101", "2"));

        dao.excluiRegistro("TIPO_INGRESSO", "PRO_I_CODIGO = 101");
        assertEquals("N", dao.cursorTipoCobrancaIngresso("101", "1"));
        dao.closeDatabase();
    }
}
