/*
 * Launcher activity that, on its first creation only, places the Minha Agenda fragment in
 * fragment_main and takes the action-bar title from that fragment.
 */
package bridarel;

import android.app.Activity;
import android.os.Bundle;

import br.com.jalriria.bridarel.R;

import fragments.BaseFragment;
import fragments.ListaMinhaAgenda;

/**
 * Tela inicial: exibe a Minha Agenda no container fragment_main.
 */
public class Principal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);

		// On recreation the fragment manager restores the fragment, so this only runs once.
		if (savedInstanceState == null) {
			BaseFragment baseFragment = new ListaMinhaAgenda();
			getFragmentManager().beginTransaction().replace(R.id.fragment_main, baseFragment).commit();
			getActionBar().setTitle(getString(baseFragment.getTitleResourceId()));
		}
	}
}
