/*
 * Stand-in for the card library's CardListView, which no registry here serves: the list that
 * shows a CardArrayAdapter's cards.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CardListView extends ListView {

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
