package com.dravelin.app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the details of a long-pressed favourite contact, where its star can be taken off.
 */
class FavoriteItemLongClickListener extends FavoriteItemClickListener implements AdapterView.OnItemLongClickListener {
    FavoriteItemLongClickListener(Favorites favorites) {
        super(favorites);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adap, View v, int position, long id) {
        onItemClick(adap, v, position, id);
        return true;
    }
}
