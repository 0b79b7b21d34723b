/*
 * Runs the calls for the screens. The binder forwards each ISipService method to a package-private
 * method here, and that method drives the static VoipEngine. The engine reports back through the
 * Listener methods, which update the shared call list under its lock and send broadcasts limited
 * to this package. onCreate must run first, because it creates the engine and registers the
 * receiver that shuts the service down. An ended call is written to DBAdapter's call log, with a
 * type derived from its direction and whether it was ever confirmed.
 */
package com.dravelin.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;

import com.dravelin.app.api.MediaState;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.api.SipProfile;
import com.dravelin.app.api.SipServiceStub;
import com.dravelin.app.db.DBAdapter;
import com.dravelin.app.db.DBProvider;
import com.dravelin.app.ui.InCallActivity22;
import com.dravelin.app.utils.ApiCompat;
import com.dravelin.app.utils.SettingsStore;

import org.voip.engine.VoipEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's SIP service: registers the account through the VoIP engine, keeps the calls, writes
 * each ended call to the call log and tells the screens of every change by broadcast.
 */
public class SipService extends Service implements VoipEngine.Listener {
    private static final String ACTION_REGISTRATION_CHANGED = "com.dravelin.app.service.REGISTRATION_CHANGED";
    private static final String ACTION_CALL_CHANGED = "com.dravelin.app.service.CALL_CHANGED";
    private static final String ACTION_MEDIA_CHANGED = "com.dravelin.app.service.MEDIA_CHANGED";
    private static final String ACTION_SHOW_SAS = "com.dravelin.app.service.SHOW_SAS";
    private static final String ACTION_OUTGOING_UNREGISTER = "com.dravelin.app.service.ACTION_OUTGOING_UNREGISTER";

    /**
     * This field is static so that getEngine works without a service instance; each onCreate
     * replaces it.
     */
    private static VoipEngine engine;
    private final ServiceBinder binder = new ServiceBinder(this);
    /**
     * The receiver keeps a reference to this service so that its broadcast can reach shutdown.
     */
    private final BroadcastReceiver unregisterReceiver = new UnregisterReceiver(this);
    /** The calls; an ended one stays until the next call event, so its end is seen once. */
    private final ArrayList<SipCallSession> calls = new ArrayList<SipCallSession>();
    /** When each call began, in ms, by call id. */
    private final HashMap<Integer, Long> starts = new HashMap<Integer, Long>();

    /** The engine of the running service, for the host and the tests to play the far end. */
    public static VoipEngine getEngine() {
        return engine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        engine = new VoipEngine(this);
        IntentFilter filter = new IntentFilter(ACTION_OUTGOING_UNREGISTER);
        ApiCompat.registerReceiver(this, unregisterReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start, and this check keeps a repeated start from
        // registering account 1 again.
        if (!engine.isRegistered()) {
            setAccountRegistration(1, 1);
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unregisterReceiver);
        engine.stop();
        super.onDestroy();
    }

    /** renew 1 registers the stored account (nothing when there is none), 0 unregisters it. */
    void setAccountRegistration(int accountId, int renew) {
        // Any renew value other than 0 registers.
        if (renew == 0) {
            engine.unregister();
            return;
        }
        SipProfile profile = SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_PROJECTION);
        if (profile != null) {
            SettingsStore settings = new SettingsStore(this);
            // The signalling port comes from the stored "sprt" setting, or 5060 when it is unset.
            // The RTP port comes from "rtrp", falling back to the profile's port. Both are trimmed
            // and parsed, so a non-numeric setting throws NumberFormatException.
            engine.register(profile.registrarUri, profile.username, profile.password, profile.expiry,
                    Integer.parseInt(settings.getString("sprt", "5060").trim()),
                    Integer.parseInt(settings.getString("rtrp", String.valueOf(profile.rtpPort)).trim()),
                    profile.callerId, profile.outboundProxies, profile.retries);
        }
    }

    boolean isRegistered() {
        return engine.isRegistered();
    }

    void makeCall(String number) {
        engine.makeCall(number);
    }

    /** Copies of the calls, made through their parcel form. */
    SipCallSession[] getCalls() {
        // The copies are taken under the lock so that onCallState cannot change the list mid-loop.
        // Callers get separate objects, and their changes never reach the kept sessions.
        synchronized (calls) {
            SipCallSession[] copies = new SipCallSession[calls.size()];
            for (int i = 0; i < copies.length; i++) {
                copies[i] = copy(calls.get(i));
            }
            return copies;
        }
    }

    MediaState getCurrentMediaState() {
        return new MediaState(engine.isMuted(), audioManager().isSpeakerphoneOn());
    }

    void answer(int callId) {
        engine.answer(callId);
    }

    void hangup(int callId) {
        engine.hangup(callId);
    }

    void hold(int callId) {
        // The session is marked as held only when the engine reports success.
        if (engine.hold(callId)) {
            setLocalHeld(callId, true);
        }
    }

    /** Holds, or takes off hold, the first confirmed call that isn't so already. */
    void setHoldEnabled(boolean on) {
        // The loop picks the first match. Example: with on true, a confirmed unheld call A and a
        // confirmed held call B, A is chosen. When nothing matches, callId stays -1 and is still
        // passed to the engine.
        int callId = -1;
        synchronized (calls) {
            for (SipCallSession session : calls) {
                if (session.isConnected() && session.isLocalHeld() != on) {
                    callId = session.getCallId();
                    break;
                }
            }
        }
        // The engine call happens after the lock is released; on selects hold, and off selects
        // resume.
        if (on ? engine.hold(callId) : engine.resume(callId)) {
            setLocalHeld(callId, on);
        }
    }

    /** Sends the digit of a key code (KeyEvent's 0 to 9, star and pound). */
    void sendDtmf(int callId, int keyCode) {
        // The digit keys have consecutive codes, so KEYCODE_5 gives '5'. Only star and pound are
        // mapped separately; any other code goes through the same offset.
        char digit = keyCode == KeyEvent.KEYCODE_STAR ? '*' : keyCode == KeyEvent.KEYCODE_POUND ? '#' : (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        engine.sendDtmf(callId, digit);
    }

    void setMicrophoneMute(boolean on) {
        // Mutes both the engine and the system microphone, then broadcasts so that screens can
        // read getCurrentMediaState again.
        engine.setMute(on);
        audioManager().setMicrophoneMute(on);
        broadcast(new Intent(ACTION_MEDIA_CHANGED));
    }

    void confirmSas(int callId) {
        engine.confirmSas(callId);
    }

    public void onRegistrationChanged() {
        broadcast(new Intent(ACTION_REGISTRATION_CHANGED));
    }

    /** Keeps the call's new state; a new call opens the in-call screen, an ended one goes to the call log. */
    public void onCallState(int callId, int state, String remoteNumber) {
        SipCallSession session;
        boolean isNew;
        long start = 0;
        synchronized (calls) {
            // Calls that ended at the previous event are dropped first, so an ended call stays
            // visible until the next call event. The loop runs backwards so that a removal does
            // not shift indices it has not visited yet.
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).getCallState() == SipCallSession.STATE_DISCONNECTED) {
                    calls.remove(i);
                }
            }
            session = find(callId);
            isNew = session == null;
            if (isNew) {
                // The first event fixes the direction: a call counts as incoming only when it
                // first arrives in the incoming state.
                session = new SipCallSession(callId, remoteNumber, state == SipCallSession.STATE_INCOMING);
                calls.add(session);
                // The logged start is the time of the call's first event, not the time it was
                // answered.
                starts.put(callId, System.currentTimeMillis());
            }
            session.setCallState(state);
            if (state == SipCallSession.STATE_DISCONNECTED) {
                start = starts.remove(callId);
            }
        }
        if (state == SipCallSession.STATE_DISCONNECTED) {
            long connected = session.getConnectStart();
            // Example: an outgoing call gives 2, an incoming call that was confirmed gives 1, and
            // an incoming call never confirmed gives 3 (missed).
            int type = !session.isIncoming() ? 2 : connected != 0 ? 1 : 3;
            DBAdapter db = new DBAdapter(this).open();
            // The duration is whole seconds from confirmation until now, so 95,500 ms gives 95; a
            // call never confirmed gets 0. This database write happens outside the lock.
            db.insertCallLog(session.getRemoteContact(), start, connected == 0 ? 0 : (System.currentTimeMillis() - connected) / 1000, type);
            db.close();
        }
        if (isNew) {
            // The new-task flag is needed because a service has no activity task to start the
            // screen in.
            startActivity(new Intent(this, InCallActivity22.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        broadcast(new Intent(ACTION_CALL_CHANGED));
    }

    public void onSas(int callId, String sas) {
        SipCallSession session;
        synchronized (calls) {
            session = find(callId);
            if (session == null) {
                return;
            }
            // A copy is broadcast so that no receiver gets the live session.
            session = copy(session);
        }
        broadcast(new Intent(ACTION_SHOW_SAS).putExtra("call_info", session).putExtra(Intent.EXTRA_SUBJECT, sas));
    }

    /** Unregisters, ends the engine and stops the service. */
    void shutdown() {
        engine.unregister();
        engine.stop();
        stopSelf();
    }

    private void setLocalHeld(int callId, boolean held) {
        synchronized (calls) {
            // find's lock requirement is met here; a matching session must exist, or this line
            // throws.
            find(callId).setLocalHeld(held);
        }
        broadcast(new Intent(ACTION_CALL_CHANGED));
    }

    /** The call with this id; the caller holds the calls' lock. */
    private SipCallSession find(int callId) {
        for (SipCallSession session : calls) {
            if (session.getCallId() == callId) {
                return session;
            }
        }
        return null;
    }

    private static SipCallSession copy(SipCallSession session) {
        // The round trip uses writeToParcel and CREATOR, so any field they do not carry is not
        // copied.
        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        // Rewinding is required before reading; otherwise the reads would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        SipCallSession copy = SipCallSession.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private AudioManager audioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /** The binder that the screens get: each call goes to the service. */
    static class ServiceBinder extends SipServiceStub {
        ServiceBinder(SipService service) {
            this.service = service;
        }

        /**
         * The account id and extras are dropped; answer and hangup likewise drop status, and
         * isRegistered ignores its account id.
         */
        public void makeCall(String number, int accountId, Bundle extras) {
            service.makeCall(number);
        }

        public void setAccountRegistration(int accountId, int renew) {
            service.setAccountRegistration(accountId, renew);
        }

        public boolean isRegistered(int accountId) {
            return service.isRegistered();
        }

        public SipCallSession[] getCalls() {
            return service.getCalls();
        }

        public MediaState getCurrentMediaState() {
            return service.getCurrentMediaState();
        }

        public void answer(int callId, int status) {
            service.answer(callId);
        }

        public void hangup(int callId, int status) {
            service.hangup(callId);
        }

        public void hold(int callId) {
            service.hold(callId);
        }

        public void setHoldEnabled(boolean on) {
            service.setHoldEnabled(on);
        }

        public void sendDtmf(int callId, int keyCode) {
            service.sendDtmf(callId, keyCode);
        }

        public void setMicrophoneMute(boolean on) {
            service.setMicrophoneMute(on);
        }

        public void confirmSas(int callId) {
            service.confirmSas(callId);
        }

        final SipService service;
    }

    /** On ACTION_OUTGOING_UNREGISTER: unregisters every account, ends the engine and stops the service. */
    static class UnregisterReceiver extends BroadcastReceiver {
        UnregisterReceiver(SipService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            service.shutdown();
        }

        final SipService service;
    }
}
