/*
 * Shows one agenda event's full description as a single HTML-formatted label, read from the local
 * database when the activity is created. onCreate loads the event's row, then passes that row's
 * VERSAO to the people, ticket and audience queries, so every section comes from the same version.
 * All cursors and the database are closed before onCreate returns. The up arrow is the only menu
 * item handled here.
 */
package bridarel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.jalriria.bridarel.R;

import db.AuxDAO;

/**
 * Detalhe de um evento da agenda (extra "id" = PRO_I_CODIGO), na sua última versão.
 */
public class AtividadeDetalhe extends Activity {

	/**
	 * Indexed by the query's dia_semana column, which must be 0 to 6; any other value throws while
	 * the label is built.
	 */
	private static final int[] DIAS_SEMANA = { R.string.txtDia0, R.string.txtDia1, R.string.txtDia2,
			R.string.txtDia3, R.string.txtDia4, R.string.txtDia5, R.string.txtDia6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_scrollable_contents);

		ScrollView scrollable_contents = (ScrollView) findViewById(R.id.scrollableContents);
		getLayoutInflater().inflate(R.layout.atividade_contents, scrollable_contents);
		// The inflated contents include the add-to-agenda button, which this screen hides, so only
		// the preview screen offers adding.
		findViewById(R.id.addAgenda).setVisibility(View.GONE);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		String codProgramacao = getIntent().getStringExtra("id");

		AuxDAO myDAO = new AuxDAO(this);
		myDAO.openDatabase();
		Cursor dadosAtividade = myDAO.cursorAtividade(codProgramacao);
		// When no row matches the code, the title and label keep their layout defaults and only
		// the closing steps run.
		if (dadosAtividade.moveToFirst()) {
			String versao = dadosAtividade.getString(dadosAtividade.getColumnIndex("VERSAO"));
			getActionBar().setTitle(dadosAtividade.getString(dadosAtividade.getColumnIndex("ATI_V_NOME")));

			StringBuilder texto = new StringBuilder();
			// Each <br> becomes a line break once Html.fromHtml renders the text; a row whose
			// TIP_V_NOME is Concerto starts the label with a bold line Concerto.
			texto.append("<b>").append(dadosAtividade.getString(dadosAtividade.getColumnIndex("TIP_V_NOME"))).append("</b><br>");
			texto.append("dia ").append(dadosAtividade.getString(dadosAtividade.getColumnIndex("dia")));
			texto.append(" (").append(getString(DIAS_SEMANA[dadosAtividade.getInt(dadosAtividade.getColumnIndex("dia_semana"))])).append(")");
			texto.append(" às ").append(dadosAtividade.getString(dadosAtividade.getColumnIndex("hora"))).append("<br>");
			texto.append(dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_NOME"))).append(" - ");
			texto.append(dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_ENDERECO"))).append(", ");
			texto.append(dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_CIDADE"))).append("-");
			texto.append(dadosAtividade.getString(dadosAtividade.getColumnIndex("LCA_V_SIGLA"))).append("<br><br>");
			texto.append(dadosAtividade.getString(dadosAtividade.getColumnIndex("ATI_V_INFORMACAO"))).append("<br>");
			texto.append(dadosAtividade.getString(dadosAtividade.getColumnIndex("PRO_V_COMPLEMENTO"))).append("<br>");

			texto.append("<br><b>Pessoas</b><br>");
			Cursor pessoas = myDAO.cursorPessoaAtividade(codProgramacao, versao);
			for (pessoas.moveToFirst(); !pessoas.isAfterLast(); pessoas.moveToNext()) {
				texto.append(pessoas.getString(pessoas.getColumnIndex("NOME"))).append(" (");
				texto.append(pessoas.getString(pessoas.getColumnIndex("FUNCAO"))).append(")<br>");
			}
			pessoas.close();

			texto.append("<br><b>Ingressos</b><br>");
			// The DAO returns the ticket lines separated by newlines, which HTML would collapse
			// into spaces, so they are turned into <br>.
			texto.append(myDAO.buscaValoresIngresso(codProgramacao, versao).replace("\n", "<br>"));

			texto.append("<br><b>Público</b><br>");
			Cursor publico = myDAO.cursorPublico(codProgramacao, versao);
			for (publico.moveToFirst(); !publico.isAfterLast(); publico.moveToNext()) {
				texto.append(publico.getString(publico.getColumnIndex("PUB_V_NOME"))).append("<br>");
			}
			publico.close();

			TextView lblDescAtividade = (TextView) findViewById(R.id.lblDescAtividade);
			lblDescAtividade.setText(Html.fromHtml(texto.toString()));
		}
		dadosAtividade.close();
		myDAO.closeDatabase();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is enabled in onCreate, so its home item simply finishes back to the caller.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
