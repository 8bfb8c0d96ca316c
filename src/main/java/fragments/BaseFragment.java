/*
 * Base for the screens shown in fragment_main, each naming its own action-bar title resource.
 */
package fragments;

import android.app.Fragment;

/**
 * A screen shown in the container fragment_main. Whoever shows it sets the action-bar title from
 * getTitleResourceId(); 0 means no title.
 */
public abstract class BaseFragment extends Fragment {

	public abstract int getTitleResourceId();
}
