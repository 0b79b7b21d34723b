/*
 * Checks which screen a launch opens. A fresh install opens Login. A saved account 1 opens HomeSIP
 * with five tabs in fixed order, and the second tab, Dialer, is selected.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.dravelin.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends HostTest {
    @Test
    public void freshInstallOpensLogin() {
        assertTrue(host.launch() instanceof Login);
    }

    @Test
    public void savedAccountOpensHomeOnTheDialerTab() {
        host.saveAccount("alice", "secret", "1234");
        HomeSIP home = (HomeSIP) host.launch();
        TabWidget tabs = home.getTabWidget();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's label is read from its tabTitleText view.
            labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabTitleText)).getText().toString());
        }
        assertEquals(Arrays.asList("Recents", "Dialer", "Contacts", "Settings", "Exit"), labels);
        // Index 1 is Dialer in the label list above.
        assertEquals(1, home.getTabHost().getCurrentTab());
        assertTrue(home.getCurrentActivity() instanceof Dialerpage);
    }
}
