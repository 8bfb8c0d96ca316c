/*
 * Creates and migrates the local SQLite file that AuxDAO uses, through Android's SQLiteOpenHelper.
 * The helper calls onCreate when the file does not exist and onUpgrade when its stored version is
 * below DATABASE_VERSION. onCreate builds the whole current schema: AGENDA keyed by activity code
 * and version, four child tables that reference that pair with cascading deletes, and the local
 * tables TEMP, REJEICAO, CONFIG and TIPO_ATIVIDADE_FILTRO. onUpgrade applies only the steps
 * between versions, and fresh installs never run it, so every table it adds must also appear in
 * onCreate.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AuxDataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes existing installs run onUpgrade with their stored version as oldVersion.
	 * Fresh installs go straight to onCreate at this version.
	 */
	private static final int DATABASE_VERSION = 2;	
	/**
	 * Name of the file in the app's database directory. Changing it makes the helper start a new,
	 * empty database.
	 */
	private static final String DATABASE_NAME = "bridarel_novo";

	/**
	 * Construtor da classe AuxDataBaseHelper
	 * Solicita ao Android a criação do banco de dados na raiz do app.
	 * @param contexto
	 */
	public AuxDataBaseHelper(Context contexto) {
		super(contexto, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("Teste", "Criação do Banco de Dados Local: Início");
		
		// The pair (PRO_I_CODIGO, PRO_I_VERSAO) is the key, so an activity keeps one row per
		// version. PRO_B_VISIVEL defaults to the text 'true', which is the value cursorAgenda
		// compares against.
		String sql = " CREATE TABLE IF NOT EXISTS AGENDA ( " +
				" PRO_I_CODIGO integer NOT NULL, " +
				" PRO_I_VERSAO integer NOT NULL, " +
				" EVE_V_NOME varchar(100), " +
				" EVE_V_DESCRICAO text, " +
				" ATI_V_NOME varchar(200) NOT NULL, " +
				" ATI_V_INFORMACAO text, " +
				" LCA_V_NOME varchar(100) NOT NULL, " +
				" LCA_V_ENDERECO varchar(100) NOT NULL, " +
				" LCA_V_BAIRRO varchar(45) NOT NULL, " +
				" LCA_V_CIDADE varchar(100) NOT NULL, " +
				" LCA_V_ESTADO varchar(45) NOT NULL, " +
				" LCA_V_SIGLA varchar(2) NOT NULL, " +
				" LCA_V_GENERO varchar(1), " +
				" LCA_V_COMPLEMENTO varchar(100), " +
				" LCA_D_LATITUDE double NOT NULL, " +
				" LCA_D_LONGITUDE double NOT NULL, " +
				" PRO_D_DATA_INICIO datetime NOT NULL, " +
				" PRO_D_DATA_FIM datetime, " +
				" PRO_I_VAGAS integer, " +
				" PRO_B_VISIVEL BOOL NOT NULL DEFAULT 'true', " +
				" PRO_I_DIA INTEGER DEFAULT 0, " +
				" PRO_I_MES INTEGER DEFAULT 0, " +
				" PRO_I_ANO INTEGER DEFAULT 0, " +
				" PRO_V_COMPLEMENTO text, " +
				" PRO_V_LINK VARCHAR(200), " +
				" PRO_V_LINK_IMAGEM VARCHAR(200), " +
				" PRO_I_ID_CALENDAR INTEGER, " +
				" PRIMARY KEY (PRO_I_CODIGO, PRO_I_VERSAO));";
				
		db.execSQL(sql);
		
		//TIPO_INGRESSO
		sql = " CREATE TABLE IF NOT EXISTS TIPO_INGRESSO ( " +
				" TIP_I_CODIGO integer NOT NULL, " +
				" PRO_I_CODIGO integer NOT NULL, " +
				" PRO_I_VERSAO integer NOT NULL, " +
				" TIP_V_DESCRICAO varchar(200) NOT NULL, " +
				" ETI_V_VALOR varchar(45) NOT NULL, " +
				" TIP_V_EXIBICAO VARCHAR(1) NOT NULL DEFAULT 'P', " +		
				" PRIMARY KEY (TIP_I_CODIGO, PRO_I_CODIGO, PRO_I_VERSAO), " +
				" FOREIGN KEY (PRO_I_CODIGO, PRO_I_VERSAO) REFERENCES AGENDA (PRO_I_CODIGO, PRO_I_VERSAO) ON DELETE CASCADE);";
				
        // TIP_V_EXIBICAO defaults to 'P'. AuxDAO reports 'N' only when an activity version has no
        // ticket rows at all.
        db.execSQL(sql);
        
        //TIPO_ATIVIDADE
        sql = " CREATE TABLE IF NOT EXISTS TIPO_ATIVIDADE ( " +
				" TIP_I_CODIGO integer NOT NULL, " +
				" PRO_I_CODIGO integer NOT NULL, " +
				" PRO_I_VERSAO integer NOT NULL, " +
				" TIP_V_NOME varchar(50), " +
				" TIP_I_ICONE integer, " +
				" PRIMARY KEY (TIP_I_CODIGO, PRO_I_CODIGO, PRO_I_VERSAO), " +
				" FOREIGN KEY (PRO_I_CODIGO, PRO_I_VERSAO) REFERENCES AGENDA (PRO_I_CODIGO, PRO_I_VERSAO) ON DELETE CASCADE);";
				
        db.execSQL(sql);
		
        //PUBLICO
        sql = " CREATE TABLE IF NOT EXISTS PUBLICO ( " +
				" PUB_I_CODIGO integer NOT NULL, " +
				" PRO_I_CODIGO integer NOT NULL, " +
				" PRO_I_VERSAO integer NOT NULL, " +
				" PUB_V_NOME varchar(100) NOT NULL, " +
				" PRIMARY KEY (PUB_I_CODIGO, PRO_I_CODIGO, PRO_I_VERSAO), " +
				" FOREIGN KEY (PRO_I_CODIGO, PRO_I_VERSAO) REFERENCES AGENDA (PRO_I_CODIGO, PRO_I_VERSAO) ON DELETE CASCADE);";
				
        // Child rows are removed together with their AGENDA version only while foreign keys are
        // enabled on the connection, which AuxDAO.chaveEstrangeira switches.
        db.execSQL(sql);
        
        //PESSOA
        sql = " CREATE TABLE IF NOT EXISTS PESSOA ( " +
				" PES_I_CODIGO integer NOT NULL, " +
				" PRO_I_CODIGO integer NOT NULL, " +
				" PRO_I_VERSAO integer NOT NULL, " +
				" PES_V_NOME varchar(100), " +
				" PES_V_BIO text, " +
				" FUN_V_NOME varchar(100), " +
				" PRIMARY KEY (PES_I_CODIGO, PRO_I_CODIGO, PRO_I_VERSAO), " +
				" FOREIGN KEY (PRO_I_CODIGO, PRO_I_VERSAO) REFERENCES AGENDA (PRO_I_CODIGO, PRO_I_VERSAO) ON DELETE CASCADE);";
				
        db.execSQL(sql);
        
        //TEMP
        sql = " CREATE TABLE IF NOT EXISTS TEMP ( " +
		"codigo INTEGER, data DATETIME, tipo VARCHAR(100), " +
		"sinopse TEXT, icone integer, " +
		"nome_atividade VARCHAR(200), " +
		"local VARCHAR(200), genero_local varchar(1), " +
		"cidade_estado VARCHAR(200))";
        
        // TEMP has no key or constraints, so the same code can be staged more than once.
        db.execSQL(sql);
        
        //REJEICAO
        sql = " CREATE TABLE IF NOT EXISTS REJEICAO ( " +
				" PRO_I_CODIGO integer NOT NULL, " +
				" PRIMARY KEY (PRO_I_CODIGO))";
				
        // The primary key allows each rejected code only once. A second insert of the same code
        // fails.
        db.execSQL(sql);
        
      //CONFIG
        sql = " CREATE TABLE IF NOT EXISTS CONFIG (" +
        		"calendario_default INTEGER, " +
        		"insere_calendario BOOL, " +
				"distancia_busca INTEGER)";
				
        db.execSQL(sql);
        
        //TIPO ATIVIDADE FILTRO
        sql = "CREATE TABLE IF NOT EXISTS TIPO_ATIVIDADE_FILTRO (" +
				"CODIGO INTEGER PRIMARY KEY NOT NULL, "+
				"NOME VARCHAR(100) NOT NULL, "+
				"FILTRO BOOL NOT NULL DEFAULT TRUE);";
        
        // This statement matches the one in onUpgrade case 1, so fresh and upgraded databases get
        // the same filter table.
        db.execSQL(sql);
	
		Log.i("Teste", "Criação do Banco de Dados Local: Fim");
	}

	/**
	 * Efetua a atualização do banco de dados da versão oldVersion para newVersion.
	 * O bloco completo no switch sem o break ocasiona o fluxo lógico para
	 * a execução das instruções da versão seguinte, sem interrupção
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("onUpgrade first log", Integer.toString(db.getVersion()));
		Log.i("Teste", "onUpgrade first log");

		Log.i(AuxDataBaseHelper.class.getName(), "Atualizando Banco de Dados da versão " + oldVersion + " para " + newVersion);

		// A database at version 1 gets the filter table here. A database at a version with no
		// case, such as 2, falls to default and nothing changes.
		switch (oldVersion) {
		
	        case 1:
	        	//TIPO ATIVIDADE FILTRO
	            String sql = "CREATE TABLE IF NOT EXISTS TIPO_ATIVIDADE_FILTRO (" +
                        "CODIGO INTEGER PRIMARY KEY NOT NULL, "+
                        "NOME VARCHAR(100) NOT NULL, "+
                        "FILTRO BOOL NOT NULL DEFAULT TRUE);";
	        	db.execSQL(sql);
			
	        	Log.i(AuxDataBaseHelper.class.getName(), "Tabela TIPO_ATIVIDADE_FILTRO criada com sucesso");
	        	// SQLiteOpenHelper also stores newVersion after onUpgrade returns, inside the same
	        	// upgrade transaction.
	        	db.setVersion(2);
	        default:
	        	break;
		}
	}
}
