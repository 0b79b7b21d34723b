/*
 * The host's part under Robolectric: the phone would run a TabActivity's tabs as real child
 * activities; Robolectric's stock shadows only record them. These opt-in shadows (named in
 * robolectric.properties) let the real TabHost and LocalActivityManager code run.
 */
package com.dravelin.host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

    /** A TabActivity whose current activity is the one its LocalActivityManager runs. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
        @RealObject TabActivity tabActivity;

        @Implementation
        @Override
        protected Activity getCurrentActivity() {
            return tabActivity.getLocalActivityManager().getCurrentActivity();
        }
    }

    /** Lets the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Lets the real TabSpec run. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** No intent here is for the SDK sandbox. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
