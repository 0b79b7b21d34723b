/*
 * The start under Robolectric: opens the app as the launcher does (Splash first) on the host and
 * prints what the screen shows. Run it with `mvn -q test -Dtest=AppStart`; with
 * `-Daccount=USER:PASSWORD:BRANDPIN` account 1 is saved first, as after a sign-in.
 */
package com.dravelin.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String account = System.getProperty("account", "");
        if (account.length() > 0) {
            String[] parts = account.split(":", 3);
            host.saveAccount(parts[0], parts[1], parts[2]);
        }
        host.launch();
        System.out.println(host.describe());
        host.close();
    }
}
