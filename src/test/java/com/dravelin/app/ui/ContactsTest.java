/*
 * Robolectric tests of the contacts tab: adding and searching contacts, the details screen,
 * dialling a contact's number, and starring favourites. Each test signs in and opens tab 2. add
 * fills and submits the Contact_add form and then returns to the contacts tab. names reads the
 * rows currently laid out, and tap either long-presses a row or performs an item click with that
 * row's id. Results are checked on screen and in the platform contacts provider.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelin.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends HostTest {
    @Before
    public void setUp() throws Exception {
        signIn();
        showContacts();
    }

    /**
     * Called again after each add, because submitting the form leaves HomeSIP on top rather than
     * the contacts list.
     */
    void showContacts() {
        home.getTabHost().setCurrentTab(2);
        host.settle();
    }

    ContactsAc contacts() {
        return (ContactsAc) home.getCurrentActivity();
    }

    void add(String name, String number) {
        contacts().addContactButton.performClick();
        host.settle();
        Contact_add add = (Contact_add) host.top();
        add.nameField.setText(name);
        add.numberField.setText(number);
        add.submitButton.performClick();
        host.settle();
        showContacts();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Counts only the child views laid out at the moment, not the adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_contactname)).getText().toString());
        }
        return names;
    }

    void tap(ListView list, int i, boolean longPress) {
        View row = list.getChildAt(i);
        if (longPress) {
            row.performLongClick();
        } else {
            // An item click needs the row's id from the list, while a long press goes to the row
            // view itself.
            list.performItemClick(row, i, list.getItemIdAtPosition(i));
        }
        host.settle();
    }

    @Test
    public void addedContactIsListedAndItsNumberReachesTheDialer() {
        add("Carol", "5551234");
        assertEquals("Contact added Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof HomeSIP);
        add("Bob", "777");
        ListView list = contacts().contactList;
        // The names come back in alphabetical order, Bob before Carol, although Carol was added
        // first.
        assertEquals(List.of("Bob", "Carol"), names(list));
        // Typing Ca narrows the list to Carol, and clearing the field brings both rows back.
        contacts().searchField.setText("Ca");
        host.settle();
        assertEquals(List.of("Carol"), names(list));
        contacts().searchField.setText("");
        host.settle();
        assertEquals(2, list.getChildCount());

        // Row 1 is Carol, so the details show her single number, typed as Mobile, and still show
        // it after the activity is recreated.
        tap(list, 1, false);
        ContactDetails details = (ContactDetails) host.top();
        assertEquals("Carol", details.nameView.getText().toString());
        View row = details.detailsList.getChildAt(0);
        assertEquals("Mobile", ((TextView) row.findViewById(R.id.contact_detail_type)).getText().toString());
        assertEquals("5551234", ((TextView) row.findViewById(R.id.contact_detail_number)).getText().toString());
        ContactDetails rotated = Robolectric.buildActivity(ContactDetails.class, details.getIntent()).setup().recreate().get();
        assertEquals("Carol", rotated.nameView.getText().toString());
        assertEquals(1, rotated.detailsList.getCount());
        // Tapping the number returns to HomeSIP on the dialer tab (1), with the number in
        // Dialerpage's static field.
        tap(details.detailsList, 0, false);
        assertTrue(host.top() instanceof HomeSIP);
        assertEquals(1, home.getTabHost().getCurrentTab());
        assertEquals("5551234", Dialerpage.dialNumberField.getText().toString());

        // The video button opens Contact_add with the dialled number filled in. A plus key pressed
        // with the cursor at 0 gives +5551234. Cancel goes back home without saving, so the
        // provider still holds exactly two contacts.
        home.getCurrentActivity().findViewById(R.id.screen_tab_dialer_button_video).performClick();
        host.settle();
        Contact_add add = (Contact_add) host.top();
        assertEquals("5551234", add.numberField.getText().toString());
        add.numberField.setSelection(0);
        add.numberField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS));
        assertEquals("+5551234", add.numberField.getText().toString());
        add.cancelButton.performClick();
        host.settle();
        assertTrue(host.top() instanceof HomeSIP);
        Cursor c = home.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void starredContactsAreTheFavorites() {
        add("Carol", "5551234");
        add("Bob", "777");
        tap(contacts().contactList, 1, false);
        ContactDetails details = (ContactDetails) host.top();
        // Starring Carol swaps in the star_big_on drawable and sets STARRED to 1 in the provider
        // for her alone.
        details.favouriteView.performClick();
        assertEquals(android.R.drawable.star_big_on, shadowOf(details.favouriteView.getBackground()).getCreatedFromResId());
        Cursor c = home.getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.STARRED + " = 1", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Carol", c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME)));
        assertEquals(1, c.getCount());
        c.close();
        details.backButton.performClick();
        host.settle();

        contacts().favContactsButton.performClick();
        host.settle();
        Favorites favorites = (Favorites) host.top();
        assertEquals(List.of("Carol"), names(favorites.contactList));
        // A long press on the favourites list opens the same details screen, where the star shows
        // as on; tapping it again switches it to off.
        tap(favorites.contactList, 0, true);
        details = (ContactDetails) host.top();
        assertEquals("Carol", details.nameView.getText().toString());
        assertEquals(android.R.drawable.star_big_on, shadowOf(details.favouriteView.getBackground()).getCreatedFromResId());
        details.favouriteView.performClick();
        assertEquals(android.R.drawable.star_big_off, shadowOf(details.favouriteView.getBackground()).getCreatedFromResId());
        details.backButton.performClick();
        host.settle();
        // The all-contacts button returns to HomeSIP with both contacts listed.
        favorites.allContactsButton.performClick();
        host.settle();
        assertTrue(host.top() instanceof HomeSIP);
        assertEquals(2, contacts().contactList.getChildCount());
        contacts().favContactsButton.performClick();
        host.settle();
        favorites = (Favorites) host.top();
        // Back on Favorites destroys it and leaves the home screen on the contacts tab (2).
        favorites.onBackPressed();
        host.settle();
        assertTrue(favorites.isDestroyed());
        assertTrue(host.top() instanceof HomeSIP);
        assertEquals(2, home.getTabHost().getCurrentTab());
    }
}
