/*
 * Stand-in for the native SIP/RTP/audio engine of a phone build, which can't be had here. It has
 * no network and no audio: it keeps the registration and each call's state as the engine would,
 * an outgoing call rings and the far end answers it by itself, and ringIn, remoteHangup and
 * sendSas play the far end's side for a run or a test.
 */
package org.voip.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * The VoIP engine that SipService drives. Call events reach the listener through a Handler on
 * the main looper, so they come one by one when that looper runs.
 */
public class VoipEngine {
    /** Call states, numbered as the app's SipCallSession numbers them. */
    public static final int CALLING = 1;
    public static final int INCOMING = 2;
    public static final int EARLY = 3;
    public static final int CONFIRMED = 5;
    public static final int DISCONNECTED = 6;
    /** How long after it starts ringing the far end answers an outgoing call, in ms. */
    public static final long ANSWER_DELAY_MS = 100;
    private static final int ANY = -1;

    /** What the engine reports to the service. */
    public interface Listener {
        void onRegistrationChanged();

        void onCallState(int callId, int state, String remoteNumber);

        void onSas(int callId, String sas);
    }

    /**
     * One call: the far end's number, its state, hold, SAS and the DTMF digits sent on it; an
     * outgoing one also has its identity (From) and route.
     */
    static class Call {
        final String remote;
        String from;
        String route;
        int state;
        boolean held;
        boolean sasVerified;
        final StringBuilder dtmf = new StringBuilder();

        Call(String remote) {
            this.remote = remote;
        }
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, Call> calls = new HashMap<Integer, Call>();
    private int lastCallId;
    private boolean registered;
    private boolean muted;
    private String identity;
    private String route;

    public VoipEngine(Listener listener) {
        this.listener = listener;
    }

    /**
     * Registers the user with the registrar and tells the listener; true when it is registered,
     * which needs a registrar. Outgoing calls then go as the caller id, or else as
     * sip:user@ the registrar's host, and through the first outbound proxy, or else the
     * registrar. With no network here, the credentials, expiry, the SIP and RTP ports (which the
     * native engine sends and binds) and the retries of a failed registration go no further.
     */
    public boolean register(String registrar, String user, String password, int expiry, int sipPort, int rtpPort,
            String callerId, String[] outboundProxies, int retries) {
        boolean ok = registrar != null && registrar.length() > 0;
        synchronized (this) {
            registered = ok;
            identity = callerId != null && callerId.length() > 0 ? callerId
                    : "sip:" + user + "@" + (ok ? registrar.replaceFirst("^sips?:", "").replaceFirst("[:;].*$", "") : "");
            route = outboundProxies != null && outboundProxies.length > 0 ? outboundProxies[0] : registrar;
        }
        listener.onRegistrationChanged();
        return ok;
    }

    public void unregister() {
        synchronized (this) {
            registered = false;
        }
        listener.onRegistrationChanged();
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    /** Calls the number: it reports calling and ringing now, and the far end answers after ANSWER_DELAY_MS. */
    public int makeCall(String number) {
        int callId = newCall(number);
        synchronized (this) {
            Call call = calls.get(callId);
            call.from = identity;
            call.route = route;
        }
        move(callId, 0, CALLING, 0);
        move(callId, CALLING, EARLY, 0);
        move(callId, EARLY, CONFIRMED, ANSWER_DELAY_MS);
        return callId;
    }

    /** The far end calls in: a new call in state incoming. */
    public int ringIn(String remoteNumber) {
        int callId = newCall(remoteNumber);
        move(callId, 0, INCOMING, 0);
        return callId;
    }

    public void answer(int callId) {
        move(callId, INCOMING, CONFIRMED, 0);
    }

    public void hangup(int callId) {
        move(callId, ANY, DISCONNECTED, 0);
    }

    /** The far end hangs up. */
    public void remoteHangup(int callId) {
        hangup(callId);
    }

    /** Puts a confirmed call on hold; false when it isn't up or is held already. */
    public synchronized boolean hold(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.state != CONFIRMED || call.held) {
            return false;
        }
        call.held = true;
        return true;
    }

    /** Takes a held call off hold; false when it isn't held. */
    public synchronized boolean resume(int callId) {
        Call call = calls.get(callId);
        if (call == null || !call.held) {
            return false;
        }
        call.held = false;
        return true;
    }

    /** Sends a DTMF digit on a confirmed call. */
    public synchronized void sendDtmf(int callId, char digit) {
        Call call = calls.get(callId);
        if (call != null && call.state == CONFIRMED) {
            call.dtmf.append(digit);
        }
    }

    /** The DTMF digits sent on the call, in order. */
    public synchronized String getDtmfSent(int callId) {
        Call call = calls.get(callId);
        return call == null ? "" : call.dtmf.toString();
    }

    /** The identity (From) an outgoing call went as. */
    public synchronized String getFrom(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : call.from;
    }

    /** Where an outgoing call was sent: the outbound proxy or the registrar. */
    public synchronized String getRoute(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : call.route;
    }

    /** The far end's SAS for the call's media keys; one that was confirmed on the call isn't asked again. */
    public void sendSas(final int callId, final String sas) {
        handler.post(new Runnable() {
            public void run() {
                Call call;
                synchronized (VoipEngine.this) {
                    call = calls.get(callId);
                }
                if (call != null && call.state != DISCONNECTED && !call.sasVerified) {
                    listener.onSas(callId, sas);
                }
            }
        });
    }

    public synchronized void confirmSas(int callId) {
        Call call = calls.get(callId);
        if (call != null) {
            call.sasVerified = true;
        }
    }

    public synchronized void setMute(boolean on) {
        muted = on;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /** Ends the engine: no registration, no calls, and no event still to come. */
    public synchronized void stop() {
        handler.removeCallbacksAndMessages(null);
        calls.clear();
        registered = false;
    }

    private synchronized int newCall(String remote) {
        calls.put(++lastCallId, new Call(remote));
        return lastCallId;
    }

    /** After the delay, moves the call from one state (ANY: any but disconnected) to the next and reports it. */
    private void move(final int callId, final int from, final int to, long delayMs) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Call call;
                synchronized (VoipEngine.this) {
                    call = calls.get(callId);
                    if (call == null || call.state == DISCONNECTED || (from != ANY && call.state != from)) {
                        return;
                    }
                    call.state = to;
                }
                listener.onCallState(callId, to, call.remote);
            }
        }, delayMs);
    }
}
