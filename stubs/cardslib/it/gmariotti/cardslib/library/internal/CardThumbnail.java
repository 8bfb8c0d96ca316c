/*
 * Stand-in for the card library's CardThumbnail, which no registry here serves: the drawable that
 * CardArrayAdapter shows beside a card's inner layout.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardThumbnail {

    protected Context mContext;
    int drawableResource;

    public CardThumbnail(Context context) {
        mContext = context;
    }

    public void setDrawableResource(int drawableResource) {
        this.drawableResource = drawableResource;
    }
}
