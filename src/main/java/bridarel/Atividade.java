/*
 * Shows one scheduled activity and lets the user add it to the local agenda. onCreate reads an id
 * and a date-time text from the launching Intent, shows the synopsis and name loaded through
 * AuxDAO, and wires the add button. The button checks whether the id is already stored and, when
 * online, starts ImportaAtividade. That task downloads an XML document for the id and copies each
 * matching element into the local tables inside one transaction, tagged with a new version number.
 * On success it may also create a calendar event through Utilitarios. The codProgramacao field set
 * in onCreate is shared by the click handler and the task.
 */
package bridarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalriria.bridarel.R;

import db.AuxDAO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sync.AuxXMLfunctions;

public class Atividade extends Activity {
	
	// A database abstraction instance
	private AuxDAO myDAO = new AuxDAO(this);
	/**
	 * Built with this activity as context, which it uses for config lookups, calendar queries and
	 * dialogs.
	 */
	private Utilitarios meusUtilitarios = new Utilitarios(this);
	/**
	 * Both are filled from the Intent extras in onCreate. codProgramacao keys every database and
	 * network call below.
	 */
	private String codProgramacao, dataHora;
    
	 // Progress Dialog
    private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_scrollable_contents);
		
		ScrollView scrollable_contents = (ScrollView) findViewById(R.id.scrollableContents);
		// The outer layout holds a ScrollView, and the contents layout is inflated into it so that
		// a long synopsis can scroll.
		getLayoutInflater().inflate(R.layout.atividade_contents, scrollable_contents);
		
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Button btnAddAgenda = (Button) findViewById(R.id.addAgenda);
		
		// Verifica se foram enviados dados para abertura da tela
        Intent IDadosRecebidos = getIntent();
        
        if (IDadosRecebidos != null) {
        	Bundle parametrosRecebidos = IDadosRecebidos.getExtras();
        	
        	// Extras are read under the keys "id" and "dataHora", so the caller must supply them.
        	codProgramacao = parametrosRecebidos.getString("id");
        	dataHora = parametrosRecebidos.getString("dataHora");
       
			myDAO.openDatabase();
			Cursor dadosAtividadeTemp = myDAO.atividadeTemp(codProgramacao);
			// The return value is not checked; the reads below expect at least one row for this
			// id.
			dadosAtividadeTemp.moveToFirst();
			
			TextView lblDescAtividade = (TextView) findViewById(R.id.lblDescAtividade);
			// Html.fromHtml renders markup in the synopsis, and the date-time line comes first,
			// followed by a blank line.
			lblDescAtividade.setText(Html.fromHtml( dataHora + "<br><br>" + dadosAtividadeTemp.getString(dadosAtividadeTemp.getColumnIndex("sinopse"))));
			getActionBar().setTitle(dadosAtividadeTemp.getString(dadosAtividadeTemp.getColumnIndex("nome_atividade")));
			
			// The cursor is closed before the database that produced it.
			dadosAtividadeTemp.close();
			myDAO.closeDatabase();
        }
		
		btnAddAgenda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				myDAO.openDatabase();
				// checkAgenda returns a count, and any positive value means the event was already
				// imported, so a second import that would duplicate rows is not started.
				int existeAgenda = myDAO.checkAgenda(codProgramacao);			
				myDAO.closeDatabase();
				
				if(existeAgenda > 0) {
					Toast.makeText(Atividade.this, "Evento já inserido na Agenda.", Toast.LENGTH_LONG).show();
				} else {
					
					// haveInternet also returns false on a roaming connection, so the import does
					// not start then.
					boolean haveInternet = Utilitarios.haveInternet(Atividade.this);
					
					if(haveInternet) {
						// A new task is built on every click because an AsyncTask instance can be
						// executed only once.
						ImportaAtividade asyncTask = new ImportaAtividade();
						asyncTask.execute();
					} else {
						Toast.makeText(Atividade.this, "Sem conexão à Internet. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the menu is shown; no items are inflated here.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation simply closes this screen.
			finish();
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}
	
	/**
	 * Runs the import off the UI thread. The result is "0" when every step succeeds and "1" when
	 * any exception occurs.
	 */
	private class ImportaAtividade extends AsyncTask<Void, String, String> {
		
		String retorno;
		
		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(Atividade.this);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			// Delivered to onProgressUpdate on the UI thread, which puts the text in the dialog.
			publishProgress("Importando evento. Por favor, aguarde.");
			
			myDAO.openDatabase();
			// SQLite ignores this pragma inside a transaction: off before it begins, on after it ends
			myDAO.chaveEstrangeira("OFF");
			// Every insert below shares this transaction. It is committed only if
			// successTransaction is reached; otherwise endTransaction in finally discards it.
			myDAO.beginTransaction();
			
			Cursor retornaTabelas = null;
			
			try {
	
				Log.i("Teste", "Importação dos dados - Início");
	    		
				// Receber o XML dos dados da Programação
				String xml = AuxXMLfunctions.getXML("http://app.example/bridarel/api/producao/2.0/importa_evento.php?codigo=" + codProgramacao);
				// The whole response is parsed into a DOM before any insert, so a parse failure
				// leaves the database untouched.
				Document doc = AuxXMLfunctions.XMLfromString(xml);
				
				Log.i("Teste", "Importação dos dados - Fim");
				
				// a cada novo nó identificado, realiza o insert no BD local para o nó com as informações completas
				Log.i("Teste", "Inserção dos dados no BD Local - Início");
				
				ContentValues dados = new ContentValues();
				dados.clear();
				
				// The new version is the highest stored version for this id plus one. For example,
				// an existing highest of 3 makes every row inserted now carry 4.
				int versaoAtual = myDAO.maiorVersao(codProgramacao);
				versaoAtual = versaoAtual + 1;
				
				// Each local table name from the "tbl_name" column is used as the XML tag to look
				// up.
				retornaTabelas = myDAO.cursorTabelas();
				retornaTabelas.moveToFirst();
				
				// Loop para pegar todas as tabelas retornadas do BD
				while (!retornaTabelas.isAfterLast()) {
					
					int qtdCampos;
					String[] campos;
					
					String nomeTabela = retornaTabelas.getString(retornaTabelas.getColumnIndex("tbl_name"));
					
					// getPosition is zero-based, hence +1. The third table of 8 shows "Etapa: 3 de
					// 8".
					publishProgress("Carregando dados. Etapa: " + (retornaTabelas.getPosition()+1) + " de " + retornaTabelas.getCount());
					
					// Verifica na quantidade de nodos existentes para a tabela atual
					NodeList nodes = doc.getElementsByTagName(nomeTabela);
					
					// Tables with no matching elements are skipped without reading their columns.
					if (nodes.getLength() > 0) {
					
						// Busca os campos da tabela atual
						Cursor retornaCampos = myDAO.cursorCampos(nomeTabela);
						
						// Cria array para armazenar o nome dos campos
						campos = new String[retornaCampos.getCount()];
						
						// The array has one slot per cursor row. A slot gets the column-1 name
						// only when column 4 is null or blank, so the other slots stay null.
						if (retornaCampos.moveToFirst()) {
							do {
								// Considera apenas os campos cuja coluna 4 do cursor é nula ou vazia
								if ((retornaCampos.getString(4) == null) || (retornaCampos.getString(4).trim().equals(""))) {
									campos[retornaCampos.getPosition()] = retornaCampos.getString(1);
								}
							} while (retornaCampos.moveToNext());
						}
						// Closed before the element loop because only the names in campos are
						// needed from here on.
						retornaCampos.close();
						
						// Obtém a quantidade de valores do array campos
						qtdCampos = campos.length;
						
						// Loop para pegar todos os nodos da tabela atual
						for (int indiceNodo = 0; indiceNodo < nodes.getLength(); indiceNodo++) {
							Element elemento = (Element) nodes.item(indiceNodo);
							
							// Cleared for each element so that values from the previous element
							// never carry into this insert.
							dados.clear();
							
							// Obtém os dados dos campos para montagem do insert
							for (int indiceCampo = 0; indiceCampo < qtdCampos; indiceCampo++) {
								// Null slots are the excluded columns and are left out of the
								// insert.
								if (campos[indiceCampo] != null) {
									// Each column name is looked up as a child of the element to
									// get its value.
									dados.put(campos[indiceCampo], AuxXMLfunctions.getValue(elemento, campos[indiceCampo]));
								}
							}
							
							// Written after the parsed values, so these two always hold this id
							// and the new version, overriding any parsed value.
							dados.put("PRO_I_CODIGO", codProgramacao); //Programação do Evento
							dados.put("PRO_I_VERSAO", versaoAtual); //Versão
							
							// Incluir informações na tabela
							myDAO.insereRegistro(nomeTabela, dados);
						}
					}
					// Advancing at the end of the body means isAfterLast ends the loop after the
					// last table.
					retornaTabelas.moveToNext();
				}
				retornaTabelas.close();
				// This only marks the transaction; the commit happens at endTransaction in
				// finally.
				myDAO.successTransaction();
				
				Log.i("Teste", "Inserção dos dados no BD Local - Fim");
				
				retorno = "0"; // SUCESSO, insere na Agenda
				
			} catch (Exception e) {
				// Network, parse and insert failures all land here with the transaction unmarked,
				// so nothing from this import is kept.
				Log.i("Teste", "Ocorreram problemas ao sincronizar o evento com a Agenda. Erro: " + e);
				retorno = "1";				
			} finally {
				// Covers an exception thrown before the close inside try.
				if (retornaTabelas != null) {
					retornaTabelas.close();
				}
				// The transaction is ended before foreign keys are turned back on, mirroring the
				// order used at setup.
				myDAO.endTransaction();
				myDAO.chaveEstrangeira("ON");
				myDAO.closeDatabase();
				Log.i("Teste", "Importação dos dados - Fim");
			}
			return retorno;
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed on both outcomes.
            progressDialog.dismiss();
            if(result.equals("0")) {
            	
            	boolean insere_calendario = false;
        		int calendario_default = 0;
        		
    			// This local DAO shadows the field and is reused for the second lookup below.
    			AuxDAO myDAO = new AuxDAO(Atividade.this);
    			myDAO.openDatabase();
    			Cursor cursorBuscaConfig = myDAO.cursorConfig();
    			// With no CONFIG row the defaults stay false and 0, so no calendar event is made.
    			// Boolean.valueOf is true only for the text "true" in any case.
    			if (cursorBuscaConfig.getCount() > 0){
    				cursorBuscaConfig.moveToFirst();
    				insere_calendario = Boolean.valueOf(cursorBuscaConfig.getString(cursorBuscaConfig.getColumnIndex ("insere_calendario")));
    				calendario_default = cursorBuscaConfig.getInt(cursorBuscaConfig.getColumnIndex ("calendario_default"));
    			}
    			
    			cursorBuscaConfig.close();
    			myDAO.closeDatabase();
            	
            	// SE EVENTO A SER INSERIDO PARA UPLOAD DE CALENDÁRIO E SE CALENDÁRIO PRÉ-SELECIONADO
    			if (insere_calendario && calendario_default > 0) {
    				
    				// Reopens the same local DAO that was closed just above.
    				myDAO.openDatabase();
                    Cursor dadosAtividade = myDAO.cursorAtividade(codProgramacao);
                    
                    if (dadosAtividade.getCount() > 0){
                    
	                    dadosAtividade.moveToFirst();
	            		// The title joins the type and the activity name as "type: name".
	            		String atividade = dadosAtividade.getString(dadosAtividade.getColumnIndex("TIP_V_NOME")) + ": " + dadosAtividade.getString(dadosAtividade.getColumnIndex("ATI_V_NOME"));
	            		String descricaoAtividade;
	            		// The complement is appended on a new line only when it is non-empty.
	            		if (dadosAtividade.getString(dadosAtividade.getColumnIndex("PRO_V_COMPLEMENTO")).length() > 0){
	    					descricaoAtividade = dadosAtividade.getString(dadosAtividade.getColumnIndex("ATI_V_INFORMACAO")) + "\n" + dadosAtividade.getString(dadosAtividade.getColumnIndex("PRO_V_COMPLEMENTO"));
	    				}else{
	    					descricaoAtividade = dadosAtividade.getString(dadosAtividade.getColumnIndex("ATI_V_INFORMACAO"));
	    				}
	    				// Markup is stripped so that the calendar description holds plain text.
	    				descricaoAtividade = Html.fromHtml(descricaoAtividade).toString();
	    				String enderecoMaps = dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_ENDERECO")) + ", " + dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_CIDADE")) + ", " + dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_ESTADO"));
	    				String dataInicio = dadosAtividade.getString(dadosAtividade.getColumnIndex("PRO_D_DATA_INICIO"));
	    				String dataFim = dadosAtividade.getString(dadosAtividade.getColumnIndex("PRO_D_DATA_FIM"));
	    				// An empty end date is replaced by an end date derived from the start by
	    				// retornaDataFinalAprox.
	    				if (dataFim.length() == 0){
	    					dataFim = myDAO.retornaDataFinalAprox(dataInicio);
	    				}
	    				
	    				// Adicionar no Calendário
		    			try{
		    				// dateLong turns both date strings into epoch milliseconds. The final
		    				// false suppresses InsereCalendario's own toast because a toast
		    				// follows below. A non-numeric id makes parseInt throw, and that case
		    				// is caught here.
		    				meusUtilitarios.addToCalendar(Atividade.this, Integer.parseInt(codProgramacao), atividade, descricaoAtividade, enderecoMaps, meusUtilitarios.dateLong(dataInicio), meusUtilitarios.dateLong(dataFim), false);
		    			}catch (Exception e){
							Toast.makeText(Atividade.this, "Ocorreu um problema ao adcionar a atividade ao calendário", Toast.LENGTH_LONG).show();
						}
                    }
                    myDAO.closeDatabase();	
    			}                

            	// Shown whenever the import succeeded, whatever happened with the calendar.
            	Toast.makeText(Atividade.this, "Evento inserido na Agenda.", Toast.LENGTH_LONG).show();
            	} else {
            		Toast.makeText(Atividade.this, "Ocorreram problemas ao sincronizar os dados do evento.", Toast.LENGTH_LONG).show();
            	}
        }
		
		@Override
		protected void onProgressUpdate(String... values) {
			// Only the first published string is shown.
			progressDialog.setMessage(values[0]);
		}
	  }
}
