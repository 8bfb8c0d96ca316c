/*
 * Stand-in for the card library's CardArrayAdapter, which no registry here serves. Each row shows
 * the card's thumbnail and inner layout (filled by setupInnerViewElements); a tap calls the card's
 * OnCardClickListener; a horizontal swipe over a third of the row takes a swipeable card out of the
 * list and calls its OnSwipeListener. With undo enabled, a last row "Desfazer" then puts the card
 * back where it was and calls its OnUndoSwipeListListener, until the next swipe.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    private boolean enableUndo;
    private Card swipedCard;
    private int swipedPosition;

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    public void setEnableUndo(boolean enableUndo) {
        this.enableUndo = enableUndo;
    }

    @Override
    public int getCount() {
        // Here undo is an extra list row after the cards, counted only while a swiped card can
        // still be restored; the library's adapter keeps the count to the cards and shows undo in
        // a separate undo bar.
        return super.getCount() + (swipedCard != null ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount()) {
            Button undo = new Button(getContext());
            undo.setText("Desfazer");
            undo.setOnClickListener(v -> undoSwipe());
            return undo;
        }
        final Card card = getItem(position);
        LinearLayout row = new LinearLayout(getContext());
        if (card.cardThumbnail != null) {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setImageResource(card.cardThumbnail.drawableResource);
            row.addView(thumbnail);
        }
        View inner = LayoutInflater.from(getContext()).inflate(card.innerLayout, row, false);
        row.addView(inner);
        card.setupInnerViewElements(row, inner);
        if (card.onClickListener != null) {
            row.setOnClickListener(v -> card.onClickListener.onClick(card, v));
        }
        if (card.swipeable) {
            row.setOnTouchListener(new View.OnTouchListener() {
                private float downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getX() - downX) > v.getWidth() / 3f) {
                        swipe(card);
                        return true;
                    }
                    return false;
                }
            });
        }
        return row;
    }

    private void swipe(Card card) {
        swipedPosition = getPosition(card);
        swipedCard = enableUndo ? card : null;
        remove(card);
        if (card.onSwipeListener != null) {
            card.onSwipeListener.onSwipe(card);
        }
    }

    private void undoSwipe() {
        Card card = swipedCard;
        swipedCard = null;
        insert(card, swipedPosition);
        if (card.onUndoSwipeListListener != null) {
            card.onUndoSwipeListListener.onUndoSwipe(card);
        }
    }
}
