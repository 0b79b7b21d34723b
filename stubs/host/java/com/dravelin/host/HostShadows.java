/*
 * The host's part under Robolectric: the phone would run a TabActivity's tabs as real child
 * activities; Robolectric's stock shadows only record them. These opt-in shadows (named in
 * robolectric.properties) let the real TabHost and LocalActivityManager code run.
 */
package com.dravelin.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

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

    /**
     * Gives each tab's activity its TabActivity as getParent(), as a phone does; the stock
     * shadow's getParent() only answers what setParent() was given.
     */
    @Implements(LocalActivityManager.class)
    public static class RealLocalActivityManager {
        @RealObject LocalActivityManager manager;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Window window = Reflector.reflector(Real.class, manager).startActivity(id, intent);
            ((ShadowActivity) Shadow.extract(manager.getActivity(id))).setParent(ReflectionHelpers.getField(manager, "mParent"));
            return window;
        }

        @ForType(LocalActivityManager.class)
        interface Real {
            @Direct
            Window startActivity(String id, Intent intent);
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
