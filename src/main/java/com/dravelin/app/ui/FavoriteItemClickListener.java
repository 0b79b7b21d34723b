package com.dravelin.app.ui;

/**
 * Opens the details of the favourite contact in a tapped row, as the contacts list does.
 */
class FavoriteItemClickListener extends ContactItemClickListener {
    FavoriteItemClickListener(Favorites favorites) {
        super(favorites);
    }
}
