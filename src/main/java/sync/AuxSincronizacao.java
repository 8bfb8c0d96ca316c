/*
 * Imports event data from an XML document into the local SQLite database on a background thread.
 * The AsyncTask opens the database through AuxDAO, turns foreign keys off and starts one
 * transaction. It then sets EVE_B_DEFAULT to "false" on EVENTO and walks the list of tables,
 * matching each table name against XML element tags. For each match it inserts one row per
 * element, filling only the columns that have no default value. The finally block ends the
 * transaction, turns foreign keys back on and closes the database whether or not an error
 * occurred; the task returns "0" on success and "1" otherwise.
 */
package sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import db.AuxDAO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuxSincronizacao {

    /**
     * Context handed to each AuxDAO the task creates; set once by the constructor.
     */
    private Context myContext;

    public AuxSincronizacao(Context contexto) {
        myContext = contexto;
    }

    /**
     * The progress and pre-execute hooks do nothing; only doInBackground does work and reports its
     * status as a string.
     */
    private class ImportaProgramacaoEvento extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            AuxDAO myDAO = new AuxDAO(myContext);
            myDAO.openDatabase();
            // Foreign keys are off so tables can be filled in whatever order the cursor lists
            // them; SQLite ignores this pragma inside a transaction, so it runs before it begins,
            // and they are turned back on once it has ended.
            myDAO.chaveEstrangeira("OFF");
            myDAO.beginTransaction();

            Cursor retornaTabelas = null;

            try {

                Document doc;
                String xml;

                Log.i("Teste", "Importação dos dados - Início");
                xml = "";
                // Criação do Objeto Document
                doc = AuxXMLfunctions.XMLfromString(xml);

                Log.i("Teste", "Importação dos dados - Fim");

                Log.i("Teste", "Inserção dos dados no BD Local - Início");

                // One ContentValues is reused for the EVENTO update and for every inserted row, so
                // it is cleared before each reuse.
                ContentValues dados = new ContentValues();
                dados.put("EVE_B_DEFAULT", "false");
                myDAO.atualizaRegistro("EVENTO", dados, null);
                dados.clear();

                retornaTabelas = myDAO.cursorTabelas();
                for(retornaTabelas.moveToFirst();!retornaTabelas.isAfterLast();retornaTabelas.moveToNext()) {

                    String nomeTabela = retornaTabelas.getString(retornaTabelas.getColumnIndex("tbl_name"));
                    // Tables with no element of the same tag name are skipped, so only tables
                    // present in the XML get rows.
                    NodeList nodes = doc.getElementsByTagName(nomeTabela);

                    if(nodes.getLength() > 0) {

                        Cursor retornaCampos = myDAO.cursorCampos(nomeTabela);

                        // Only columns without a default value (column 4) are filled; column 1 is the column name
                        String[] campos = new String[retornaCampos.getCount()];;
                        if(retornaCampos.moveToFirst()) {
                            do {
                                if(retornaCampos.getString(4) == null || retornaCampos.getString(4).trim().equals("")) {
                                    // Names are stored at the cursor's position, so skipped
                                    // columns leave null slots; e.g. columns ID, NOME (with a
                                    // default), DATA give {ID, null, DATA}.
                                    campos[retornaCampos.getPosition()] = retornaCampos.getString(1);
                                }
                            }while(retornaCampos.moveToNext());
                        }
                        retornaCampos.close();
                        retornaCampos = null;

                        int qtdCampos=campos.length;

                        for(int i = 0; i < nodes.getLength(); i++) {

                            Element e = (Element) nodes.item(i);

                            dados.clear();

                            // Null slots are skipped, so in that example each row gets only ID and
                            // DATA, each read from element e by that column name.
                            for(int c = 0; c < qtdCampos; c++)
                                if(campos[c] != null)
                                    dados.put(campos[c], AuxXMLfunctions.getValue(e , campos[c]));

                            myDAO.insereRegistro(nomeTabela, dados);

                        }

                    }
                }

                retornaTabelas.close();
                retornaTabelas = null;

                // Reached only after every table has been processed; an exception jumps past it to
                // the catch, so the transaction ends in finally without this mark and the method
                // returns "1".
                myDAO.successTransaction();

                Log.i("Teste", "Inserção dos dados no BD Local - Fim");

                return "0";

            }catch(Exception e) {
                Log.i("Teste", "Ocorreram problemas ao buscar os dados no servidor. Erro: " + e);
            }finally {
                // The table cursor is still open here only if an exception left the loop early; on
                // success it was already closed and set to null.
                if(retornaTabelas != null)
                    retornaTabelas.close();
                myDAO.endTransaction();
                myDAO.chaveEstrangeira("ON");
                myDAO.closeDatabase();
                Log.i("Teste", "Importação dos dados - Fim");
            }

            return "1";
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The result string goes to the superclass unchanged, with no further handling.
            super.onPostExecute(result);
        }


    }
}
