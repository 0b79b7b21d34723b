/*
 * Opens the contact-adding screen from the favorites list. It first hides the soft keyboard tied
 * to the search box's window, when an input method manager is available.
 */
package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;

class FavoritesAddClickListener implements View.OnClickListener {
    FavoritesAddClickListener(Favorites favorites) {
        this.favorites = favorites;
    }

    public void onClick(View v) {
        if (favorites.inputMethodManager != null) {
            favorites.inputMethodManager.hideSoftInputFromWindow(favorites.searchBox.getWindowToken(), 0);
        }
        Intent i = new Intent(favorites, Contact_add.class);
        favorites.startActivity(i);
    }
    final Favorites favorites;
}
