/*
 * Explore screen: reads every TEMP row the DAO returns into a list of string maps, closes the
 * database, and shows the maps in a two-line list. The same maps back the click handler, so a
 * tapped position finds the event code and the date text it passes to Atividade.
 */
package fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.jalriria.bridarel.R;

import bridarel.Atividade;

import db.AuxDAO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the events offered for selection (TEMP) that are neither in the agenda nor rejected.
 * Tapping one opens its preview, where it can be added to the agenda.
 */
public class ListaExplorar extends BaseFragment {

	@Override
	public int getTitleResourceId() {
		return R.string.title_list_explorar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same list layout as Minha Agenda, so the list view id is carddemo_list_gplaycard on both
		// screens.
		return inflater.inflate(R.layout.fragment_list_gplaycard_undo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Final so the click listener can read it; its order is the cursor's and also the
		// adapter's, so a click position indexes it directly.
		final ArrayList<HashMap<String, String>> eventos = new ArrayList<HashMap<String, String>>();

		AuxDAO myDAO = new AuxDAO(getActivity());
		myDAO.openDatabase();
		Cursor cursorTemp = myDAO.cursorTemp();
		for (cursorTemp.moveToFirst(); !cursorTemp.isAfterLast(); cursorTemp.moveToNext()) {
			HashMap<String, String> evento = new HashMap<String, String>();
			// Built once so the card and the extra sent to Atividade show the same text; tipo
			// Concerto with dia D and hora H gives the secondary line Concerto, dia D às H - local
			// - cidade_estado.
			String dataHora = "dia " + cursorTemp.getString(cursorTemp.getColumnIndex("dia")) + " às " + cursorTemp.getString(cursorTemp.getColumnIndex("hora"));
			evento.put("codigo", cursorTemp.getString(cursorTemp.getColumnIndex("codigo")));
			evento.put("dataHora", dataHora);
			evento.put("nome_atividade", cursorTemp.getString(cursorTemp.getColumnIndex("nome_atividade")));
			evento.put("descricao", cursorTemp.getString(cursorTemp.getColumnIndex("tipo")) + ", " + dataHora + " - " +
					cursorTemp.getString(cursorTemp.getColumnIndex("local")) + " - " + cursorTemp.getString(cursorTemp.getColumnIndex("cidade_estado")));
			eventos.add(evento);
		}
		cursorTemp.close();
		// Everything the list needs is already in the maps, so the cursor and database close
		// before the adapter is built.
		myDAO.closeDatabase();

		ListView mListView = (ListView) view.findViewById(R.id.carddemo_list_gplaycard);
		mListView.setAdapter(new SimpleAdapter(getActivity(), eventos, android.R.layout.simple_list_item_2,
				new String[] { "nome_atividade", "descricao" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				Intent abreAtividade = new Intent(getActivity(), Atividade.class);
				abreAtividade.putExtra("id", eventos.get(position).get("codigo"));
				abreAtividade.putExtra("dataHora", eventos.get(position).get("dataHora"));
				startActivity(abreAtividade);
			}
		});
	}
}
