package com.dravelin.app.ui;

import com.dravelin.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs on a fresh host, closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    AppHost host;
    HomeSIP home;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Saves account 1 as alice and opens the app on the home screen. */
    void signIn() {
        host.saveAccount("alice", "secret", "1234");
        home = (HomeSIP) host.launch();
    }
}
