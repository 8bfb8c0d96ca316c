/*
 * Wraps one writable SQLite database from AuxDataBaseHelper and offers transaction control,
 * generic insert, update and delete by table name, and the app's read queries over the schedule
 * table AGENDA and its child tables. Every method shares the myDataBase field, which stays null
 * until openDatabase runs, so callers open it first; buscaValoresIngresso is the one method that
 * opens it itself. Most queries return a live Cursor that the caller must close, while the methods
 * returning a single value read one row and close their own cursor. AGENDA rows are versioned per
 * activity code, and several queries pick the highest version before joining child tables by code
 * and version.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AuxDAO {
	/**
	 * Null until openDatabase. Every method except buscaValoresIngresso uses it without a null
	 * check, so calling one first throws NullPointerException.
	 */
	private SQLiteDatabase myDataBase;
	private AuxDataBaseHelper dbHelper;
	
	/**
	 * Only builds the helper. No database file is opened or created until openDatabase.
	 */
	public AuxDAO(Context context){
		dbHelper = new AuxDataBaseHelper(context);
	}
	
	/**
	 * Inicia uma transacao
	 */
	public void beginTransaction() {
		// The isOpen check skips a closed handle but not a null one. The log line runs even when
		// no transaction was started.
		if (myDataBase.isOpen()){
			myDataBase.beginTransaction();
		}
		Log.i("Teste", "Transação - Início");
	}
	
	/**
	 * Encerra a transacao em andamento,
	 * avaliando o db.inTransaction
	*/
	public void endTransaction() {
		// With Android's SQLiteDatabase this commits only if successTransaction ran after
		// beginTransaction; otherwise every change made in the transaction is rolled back.
		if (myDataBase.inTransaction()){
			myDataBase.endTransaction();
		}
		Log.i("Teste", "Transação - Fim");
	}
	
	public void successTransaction() {
		// Marks the open transaction to be committed by the next endTransaction; no further
		// database work belongs between this call and endTransaction.
		if (myDataBase.inTransaction()){
			myDataBase.setTransactionSuccessful();
		}
		Log.i("Teste", "Transação - Sucesso");
	}
	
	public void closeDatabase() {
		if (myDataBase.isOpen()){
			myDataBase.close();
		}
	}
	
	public void openDatabase() {
		// getWritableDatabase creates or upgrades the file through the helper on first use, so
		// onCreate or onUpgrade can run here. Later calls return the helper's cached database.
		myDataBase = dbHelper.getWritableDatabase();
	}
	
	public void chaveEstrangeira(String estado)
	{
		try{
			myDataBase.execSQL("PRAGMA foreign_keys = " + estado + ";");
			if ("OFF".equals(estado))
			{
				Log.i("Atenção", "Chaves estrangeiras desabilitadas.");	
			}
			else if ("ON".equals(estado))
			{
				Log.i("Atenção", "Chaves estrangeiras habilitadas.");	
			}
		}catch (Exception erro) {
			Log.i("Atenção","Ocorreu um problema ao habilitar/desabilitar as chaves estrangeiras no BD: " + erro.getMessage() );
		}
	}

	/**
	 * Retorna um cursor com os nomes das tabelas do banco de dados
	 * @return Cursor com os nomes das tabelas
	 * @throws SQLException
	 */
	public Cursor cursorTabelas() throws SQLException{
		//recupero somente as tabelas criadas no app
		StringBuilder sql = new StringBuilder(300);
		// The IN list limits the result to the five tables named there, so TEMP, REJEICAO, CONFIG
		// and TIPO_ATIVIDADE_FILTRO are never returned.
		sql.append(" select upper(tbl_name) as tbl_name from sqlite_master ");
		sql.append(" where type = 'table'");
		sql.append(" and tbl_name in ('AGENDA', 'TIPO_INGRESSO', 'TIPO_ATIVIDADE', 'PUBLICO', 'PESSOA')");

		Cursor c = myDataBase.rawQuery(sql.toString(), null);
		return c;
	}

	/**
	 * Retorna um cursor com os campos de uma tabela
	 * @return Cursor com os campos da tabela
	 * @throws SQLException
	 */
	public Cursor cursorCampos(String tabela) throws SQLException{
		// Returns one row per column (cid, name, type, notnull, dflt_value, pk), and no rows for
		// an unknown table. tabela is concatenated into the statement, not bound.
		String sql = "PRAGMA table_info (" + tabela + ")";

		Cursor c = myDataBase.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Insere um registro no banco de dados local, 
	 * @param tabela - A tabela que será inserida o registro
	 * @param valores - Um ContentValue com os objetos a serem inseridos
	 */
	public void insereRegistro(String tabela, ContentValues valores){
		try{
			// A failure is logged and passed on, so callers can tell the row was not written.
			myDataBase.insertOrThrow(tabela, null, valores);
		}catch (Exception e){
			Log.i("Atenção", "Ocorreu um problema ao gravar os dados da tabela " + tabela);
			throw e;
		}
	}
	
	/**
	 * Atualiza o registro no banco de dados local 
	 * @param tabela - A tabela do registro a ser atualizado
	 * @param valores - Um ContentValue com os objetos a serem atualizados
	 */
	public void atualizaRegistro(String tabela, ContentValues valores, String clausulaWhere){
		try{
			// Unlike insereRegistro, a failure here is only logged, so callers cannot detect it.
			// No bind arguments are passed, so any values must be written into clausulaWhere. A
			// null clause updates every row.
			myDataBase.update(tabela, valores, clausulaWhere, null);
		}catch (Exception erro) {
			Log.i("Atenção","Ocorreu um problema ao atualizar os dados da tabela " + tabela + ". Erro: " + erro.getMessage() );
		}
	}
	
	/**
	 * Exclui o registro no banco de dados local 
	 * @param tabela - A tabela do registro a ser excluído
	 * @param clausulaWhere - A cláusula where que seleciona os registros a serem excluídos
	 */
	public void excluiRegistro(String tabela, String clausulaWhere){
		try{
			// Failures are swallowed as in atualizaRegistro. A null clausulaWhere deletes every
			// row, and with foreign keys ON each deleted AGENDA row removes its child rows too.
			myDataBase.delete(tabela, clausulaWhere, null);
		}catch (Exception erro) {
			Log.i("Atenção","Ocorreu um problema ao excluir os dados da tabela " + tabela + ". Erro: " + erro.getMessage() );
		}
	}
	
	/**
	 * Retorna a lista de atividades.
	 * @return Cursor com a lista de atividades.
	 * @throws SQLException
	 */
	public Cursor cursorAgenda() throws SQLException{
		StringBuilder sql = new StringBuilder(300);
		sql.append("SELECT TEMP.PRO_I_CODIGO AS codigo, TIP.TIP_V_NOME AS tipo, TEMP.ATI_V_NOME AS nome_atividade, TEMP.LCA_V_NOME AS local, TEMP.LCA_V_CIDADE||'-'||TEMP.LCA_V_SIGLA AS cidade_estado, TIP.TIP_I_ICONE AS icone, TEMP.DIA as dia, TEMP.dia_semana as dia_semana,TEMP.hora as hora, TEMP.LCA_V_GENERO as LCA_V_GENERO");
		sql.append(" FROM (");
		// Keeps one row per activity code. With a single max() aggregate, SQLite takes the bare
		// columns from the row that holds the highest version. The visibility filter runs before
		// grouping, so the newest visible version wins even when a newer hidden one exists.
		sql.append(" SELECT max(A.PRO_I_VERSAO) AS VERSAO , A.PRO_I_CODIGO, A.ATI_V_NOME, A.LCA_V_NOME, A.LCA_V_CIDADE, A.LCA_V_SIGLA,");
		// dia is day/month, so a start on the 5th of March gives "05/03". dia_semana runs from 0
		// for Sunday to 6 for Saturday. hora turns a 19:30 start into "19h30min".
		sql.append(" strftime('%d', date(A.PRO_D_DATA_INICIO)) || '/' || strftime('%m', date(A.PRO_D_DATA_INICIO)) dia,");
		sql.append(" StrfTime('%w',A.PRO_D_DATA_INICIO) dia_semana,");
		sql.append(" strftime('%H', time(A.PRO_D_DATA_INICIO)) ||'h'||strftime('%M', time(A.PRO_D_DATA_INICIO)) || 'min' hora, A.PRO_D_DATA_INICIO, A.LCA_V_GENERO");
		sql.append(" FROM AGENDA A");
		sql.append(" where A.PRO_B_VISIVEL = 'true'");
		sql.append(" GROUP BY A.PRO_I_CODIGO) TEMP");
		// The inner join drops an activity that has no TIPO_ATIVIDADE row for that exact version,
		// and repeats it once for each matching type.
		sql.append(" INNER JOIN TIPO_ATIVIDADE TIP ON (TEMP.PRO_I_CODIGO = TIP.PRO_I_CODIGO AND TEMP.VERSAO = TIP.PRO_I_VERSAO)");
		sql.append(" ORDER BY TEMP.PRO_D_DATA_INICIO");
		
		Cursor c = myDataBase.rawQuery(sql.toString(), null);
		return c;
	}
	
	public Cursor cursorAtividade(String codigo) throws SQLException{
		StringBuilder sql = new StringBuilder(400);
		sql.append(" SELECT TEMP.*, TIP.TIP_V_NOME as TIP_V_NOME, TIP.TIP_I_ICONE AS icone");
		sql.append(" FROM (");
		// DURACAO is the length in whole minutes: a 19:30 start and a 21:00 end give 5400 seconds,
		// and 5400/60 is 90. It is null when PRO_D_DATA_FIM is null. Unlike cursorAgenda, hidden
		// versions are not filtered out.
		sql.append(" SELECT max(A.PRO_I_VERSAO) AS VERSAO , A.*, (strftime('%s',A.PRO_D_DATA_FIM) - strftime('%s',A.PRO_D_DATA_INICIO))/60 AS DURACAO,");		
		sql.append(" strftime('%d', date(A.PRO_D_DATA_INICIO)) || '/' || strftime('%m', date(A.PRO_D_DATA_INICIO)) dia,");
		sql.append(" StrfTime('%w',A.PRO_D_DATA_INICIO) dia_semana,");
		sql.append(" strftime('%H', time(A.PRO_D_DATA_INICIO)) ||'h'||strftime('%M', time(A.PRO_D_DATA_INICIO)) || 'min' hora");
		sql.append(" FROM AGENDA A");
		sql.append(" where A.PRO_I_CODIGO = ?");
		sql.append(" GROUP BY A.PRO_I_CODIGO) TEMP");
		sql.append(" INNER JOIN TIPO_ATIVIDADE TIP ON (TEMP.PRO_I_CODIGO = TIP.PRO_I_CODIGO AND TEMP.VERSAO = TIP.PRO_I_VERSAO)");
		
		Cursor c = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codigo) });
		return c;
	}
	
	public String retornaDataFinalAprox(String dataInicio){
		// "... 19:30:00" becomes "... 20:30:00". SQLite returns null when dataInicio is not a date it
		// can parse.
		String sql = "select DATETIME(?,'+60 minutes') as data";
		
		Cursor cursorRetornaDataAprox = myDataBase.rawQuery(sql, new String[] { String.valueOf(dataInicio) });
        // A SELECT without FROM always returns exactly one row, so moveToFirst finds it.
        cursorRetornaDataAprox.moveToFirst();
		String dataAproximada = cursorRetornaDataAprox.getString(cursorRetornaDataAprox.getColumnIndex("data"));
        cursorRetornaDataAprox.close();
        
        return dataAproximada;
	}
	
	public Cursor cursorPessoaAtividade(String codProgramacao, String versao) throws SQLException{
		StringBuilder sql = new StringBuilder(300);
		sql.append(" select PES_V_NOME as NOME, PES_V_BIO as BIO, FUN_V_NOME as FUNCAO");
		sql.append(" from PESSOA");
		sql.append(" where PRO_I_CODIGO = ?");
		sql.append(" and PRO_I_VERSAO = ?");

		// People are stored per activity version, so the caller has to pass the version
		// explicitly, for example the one from maiorVersao.
		Cursor c = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codProgramacao), String.valueOf(versao) });
		return c;
	}
	
	public String cursorTipoCobrancaIngresso(String codProgramacao, String versao) throws SQLException{
		StringBuilder sql = new StringBuilder(200);
		Cursor cursorCheckCobrancaIngresso = null;
		String retorno;
		// GROUP BY leaves only distinct display codes. When there are several, only the first row
		// read is returned.
		sql.append(" SELECT TIP_V_EXIBICAO FROM TIPO_INGRESSO WHERE PRO_I_CODIGO = ? AND PRO_I_VERSAO = ? GROUP BY TIP_V_EXIBICAO");
		cursorCheckCobrancaIngresso = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codProgramacao), String.valueOf(versao) });
		if(cursorCheckCobrancaIngresso.getCount()>0){
			cursorCheckCobrancaIngresso.moveToFirst();
			retorno = cursorCheckCobrancaIngresso.getString(cursorCheckCobrancaIngresso.getColumnIndex("TIP_V_EXIBICAO"));
		}
		else
			retorno = "N"; //Não existem registros de cobrancas
		
		cursorCheckCobrancaIngresso.close();
		return retorno;
	}
	
	public String buscaValoresIngresso(String codProgramacao, String versao){
		String texto = "";
		StringBuilder sql = new StringBuilder(200);
		Cursor cursorIngressos = null;
		
		sql.append("SELECT TIP_V_DESCRICAO, ETI_V_VALOR FROM TIPO_INGRESSO WHERE PRO_I_CODIGO = ? AND PRO_I_VERSAO = ?");
		// Opens the database itself and reassigns the shared field, so it works without a prior
		// openDatabase. It does not close the database afterwards.
		openDatabase();
		cursorIngressos = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codProgramacao), String.valueOf(versao) });
		cursorIngressos.moveToFirst();
		// Adds one line per ticket type, for example " - Inteira: 20\n". The result is an empty
		// string when the activity has no ticket rows.
		while(!cursorIngressos.isAfterLast())
		{ 
			texto += " - ";
			texto += cursorIngressos.getString(cursorIngressos.getColumnIndex("TIP_V_DESCRICAO"));
			texto += ": ";
			texto += cursorIngressos.getString(cursorIngressos.getColumnIndex("ETI_V_VALOR"));
			texto +="\n" ;
			cursorIngressos.moveToNext();
		}
		cursorIngressos.close();
		return texto;
	}
	

	public Cursor cursorTemp() throws SQLException{
		StringBuilder sql = new StringBuilder(300);
		sql.append("select codigo, tipo, nome_atividade, local, cidade_estado, icone, genero_local, ");
		sql.append(" strftime('%d', date(data)) || '/' || strftime('%m', date(data)) dia,");
		sql.append(" StrfTime('%w',data) dia_semana,");
		sql.append(" strftime('%H', time(data)) ||'h'||strftime('%M', time(data)) || 'min' hora");
		// Lists staged TEMP entries whose code is in neither AGENDA (any version) nor REJEICAO. It
		// uses the same dia, dia_semana and hora formats as cursorAgenda.
		sql.append(" from TEMP where not exists (select 1 from AGENDA where PRO_I_CODIGO = codigo) and not exists (select 1 from REJEICAO where PRO_I_CODIGO = codigo) order by data");

		Cursor c = myDataBase.rawQuery(sql.toString(), null);
		return c;
	}
	
	public Cursor atividadeTemp(String codigoAtividade) throws SQLException{
		StringBuilder sql = new StringBuilder(300);
		sql.append("select nome_atividade, sinopse from TEMP where codigo = ?");

		Cursor c = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codigoAtividade) });
		return c;
	}	
	
	public int maiorVersao(String codProgramacao) throws SQLException{
		int versao;
		Cursor cursorCheckMaiorVersao = null;
		// ifnull turns the null max of an unknown code into 0.
		String sql = "select ifnull(max(pro_i_versao),0) max_version from AGENDA where pro_i_codigo = ?";
		cursorCheckMaiorVersao = myDataBase.rawQuery(sql, new String[] { String.valueOf(codProgramacao) });
        cursorCheckMaiorVersao.moveToFirst();
        versao = cursorCheckMaiorVersao.getInt(cursorCheckMaiorVersao.getColumnIndex("max_version"));
        
        cursorCheckMaiorVersao.close();
		return versao;
	}
	
	public Cursor cursorPublico(String codProgramacao, String versao) throws SQLException{
		StringBuilder sql = new StringBuilder(300);
		sql.append("SELECT PUB_V_NOME FROM PUBLICO WHERE PRO_I_CODIGO = ? AND PRO_I_VERSAO = ? ORDER BY 1"); 

		Cursor c = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codProgramacao), String.valueOf(versao) });
		return c;
	}
	
	public Cursor cursorConfig() throws SQLException{
		StringBuilder sql = new StringBuilder(50);
		// calendario_default reads as 0 when it is unset. The cursor is empty when CONFIG has no
		// rows, and CONFIG has no key, so it may also hold several rows.
		sql.append("SELECT distancia_busca, coalesce(calendario_default,0) as calendario_default, insere_calendario FROM CONFIG"); 

		Cursor c = myDataBase.rawQuery(sql.toString(), null);
		return c;
	}
	
	public int checkAgenda(String codProgramacao) throws SQLException{
        int qtde;
		Cursor cursorCheckAgenda = null;
		StringBuilder sql = new StringBuilder(50);
		// Counts the stored versions of the code, so 0 means it was never saved.
		sql.append("select count(1) QTDE from AGENDA where PRO_I_CODIGO = ?"); 
        cursorCheckAgenda = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codProgramacao) });
        cursorCheckAgenda.moveToFirst();
        qtde = cursorCheckAgenda.getInt(cursorCheckAgenda.getColumnIndex("QTDE"));
        
        cursorCheckAgenda.close();
		return qtde;
	}
	
	public int checkIdCalendar(String codProgramacao) throws SQLException{
        int id_calendar;
		Cursor cursorCheckCalendar = null;
		StringBuilder sql = new StringBuilder(50);
		// With max(), the calendar id comes from the highest-version row. A null id there is
		// returned as 0.
		sql.append("select max(PRO_I_VERSAO) as VERSAO, coalesce(PRO_I_ID_CALENDAR,0) as PRO_I_ID_CALENDAR from AGENDA where PRO_I_CODIGO = ?"); 
		cursorCheckCalendar = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codProgramacao) });
        cursorCheckCalendar.moveToFirst();
        id_calendar = cursorCheckCalendar.getInt(cursorCheckCalendar.getColumnIndex("PRO_I_ID_CALENDAR"));
        
        cursorCheckCalendar.close();
		return id_calendar;
	}
	
	public void insereTipoAtividade(String codTipoAtividade, String nomeTipoAtividade) throws SQLException{
		StringBuilder sql = new StringBuilder(200);
        int qtde;
		Cursor cursorTipoAtividade = null;
		// Checking before inserting keeps one filter row per type code. A failed insert still
		// throws through insereRegistro.
		sql.append(" SELECT count(1) as QTDE FROM TIPO_ATIVIDADE_FILTRO WHERE CODIGO = ?");
		cursorTipoAtividade = myDataBase.rawQuery(sql.toString(), new String[] { String.valueOf(codTipoAtividade) });
		cursorTipoAtividade.moveToFirst();
        qtde = cursorTipoAtividade.getInt(cursorTipoAtividade.getColumnIndex("QTDE"));
        cursorTipoAtividade.close();
		if(qtde == 0)
		{
			ContentValues dados = new ContentValues();
			dados.put("CODIGO", codTipoAtividade);
			dados.put("NOME", nomeTipoAtividade);
			// FILTRO takes its column default, which is never the text 'false', so
			// cursorTiposAtividadesFiltro does not return newly added types.
			insereRegistro("TIPO_ATIVIDADE_FILTRO", dados);
		}
	}

	public Cursor cursorListaTiposAtividades() throws SQLException{
		StringBuilder sql = new StringBuilder(100);
		sql.append("SELECT CODIGO, NOME, FILTRO FROM TIPO_ATIVIDADE_FILTRO order by NOME"); 

		Cursor c = myDataBase.rawQuery(sql.toString(), null);
		return c;
	}
	
	public Cursor cursorTiposAtividadesFiltro() throws SQLException{
		StringBuilder sql = new StringBuilder(100);
		// Only rows whose FILTRO holds exactly the text 'false' match.
		sql.append("SELECT CODIGO FROM TIPO_ATIVIDADE_FILTRO WHERE FILTRO = 'false'"); 

		Cursor c = myDataBase.rawQuery(sql.toString(), null);
		return c;
	}
}
