/*
 * Orders strings alphabetically, ignoring case, through String.compareToIgnoreCase. Elements that
 * are not strings throw ClassCastException.
 */
package com.dravelin.app.ui;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

    public int compareIgnoreCase(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
    }

    public int compare(Object o1, Object o2) {
        return compareIgnoreCase((String) o1, (String) o2);
    }

    CaseInsensitiveComparator(Favorites favorites) {
        this.favorites = favorites;
    }
    final Favorites favorites;
}
