/*
 * The host's part under Robolectric, shared by the start (AppStart) and the tests. On a phone the
 * system starts the activities and the service that the app asks for, runs the contacts provider
 * and gives each start a fresh process; Robolectric only records those requests. This class does
 * them: it registers the contacts stand-in, runs the provisioning stand-in, creates, binds and
 * starts SipService, launches each started activity, and pauses, resumes and destroys them as a
 * phone's activity stack would.
 */
package com.dravelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelin.app.api.SipProfile;
import com.dravelin.app.service.SipService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class AppHost {
    /** The app's static fields as a fresh process has them, taken once per class loader. */
    private static Map<Field, Object> freshStatics;

    public final Application app;
    public final ProvisioningServer server;
    public final ServiceController<SipService> service;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int startId;

    public AppHost() throws Exception {
        restoreFreshStatics();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        server = new ProvisioningServer("stubs/provisioning.properties");
        server.start();
        service = Robolectric.buildService(SipService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.get().onBind(new Intent()));
    }

    /** Saves account 1 as the Login screen does. */
    public void saveAccount(String user, String password, String brandPin) {
        SipProfile profile = new SipProfile();
        profile.id = 1L;
        profile.username = user;
        profile.password = password;
        profile.brandPin = brandPin;
        app.getContentResolver().insert(SipProfile.contentUri, profile.toContentValues());
    }

    /** Starts the app as the launcher does, from Splash, and lets it settle. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(app, com.dravelin.app.ui.Splash.class);
        }
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what the app has asked for until nothing more happens for a while (at most 30 s). */
    public void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private boolean step() {
        boolean changed = false;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (!main.isIdle()) {
            main.idle();
            changed = true;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                if (!stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    c.pause();
                }
                c.stop().destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
                changed = true;
            }
        }
        // Only when nothing else is due does the clock move on to the next delayed task.
        if (!changed && !main.getNextScheduledTaskTime().equals(Duration.ZERO)) {
            ShadowLooper.runMainLooperToNextTask();
            changed = true;
        }
        return changed;
    }

    /** The texts that the top screen shows, one a line, under its name. */
    public String describe() {
        Activity a = top();
        StringBuilder sb = new StringBuilder("Screen: " + (a == null ? "none" : a.getClass().getSimpleName()) + "\n");
        if (a != null) {
            collectTexts(a.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collectTexts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), sb);
            }
        }
    }

    public void close() {
        server.stop();
    }

    /**
     * Gives this start the static state of a fresh process: the first host in a class loader
     * records every static field of the app's classes, later hosts put those values back (and
     * empty the collections among them).
     */
    private static void restoreFreshStatics() throws Exception {
        if (freshStatics == null) {
            freshStatics = new HashMap<>();
            ClassLoader loader = AppHost.class.getClassLoader();
            File root = new File(loader.getResource("com/dravelin/app/ui/HomeSIP.class").toURI()).getParentFile().getParentFile();
            List<String> names = new ArrayList<>();
            listClasses(root, "com.dravelin.app", names);
            for (String name : names) {
                for (Field f : Class.forName(name, true, loader).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        freshStatics.put(f, f.get(null));
                    }
                }
            }
            return;
        }
        for (Map.Entry<Field, Object> e : freshStatics.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
            e.getKey().set(null, value);
        }
    }

    private static void listClasses(File dir, String pkg, List<String> names) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                listClasses(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class") && !f.getName().startsWith("R$") && !f.getName().equals("R.class")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
