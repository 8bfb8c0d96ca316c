/*
 * Stand-in for the card library's Card, which no registry here serves: a small working
 * replacement with only the members this app calls. CardArrayAdapter shows it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    public interface OnSwipeListener {
        void onSwipe(Card card);
    }

    public interface OnUndoSwipeListListener {
        void onUndoSwipe(Card card);
    }

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected Context mContext;
    final int innerLayout;
    private String id;
    private String title;
    CardThumbnail cardThumbnail;
    boolean swipeable;
    OnSwipeListener onSwipeListener;
    OnUndoSwipeListListener onUndoSwipeListListener;
    OnCardClickListener onClickListener;

    public Card(Context context, int innerLayout) {
        mContext = context;
        this.innerLayout = innerLayout;
    }

    /** Fills the inner layout's views: the app's card binds its own. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public Context getContext() {
        return mContext;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addCardThumbnail(CardThumbnail cardThumbnail) {
        this.cardThumbnail = cardThumbnail;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnUndoSwipeListListener(OnUndoSwipeListListener onUndoSwipeListListener) {
        this.onUndoSwipeListListener = onUndoSwipeListListener;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
