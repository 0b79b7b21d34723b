/*
 * Supplies InCallCard views for the calls in the activity's sessions array, filtered by hold
 * state. An adapter built with activeCalls true lists calls not held locally, and one built with
 * false lists held calls. Count, item lookup and view binding all walk sessions under
 * activity.lock and apply the same visibility test. The test also keeps, per call id, the time the
 * call was last seen unconnected.
 */
package com.dravelin.app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.ui.incall.InCallCard;

class CallSessionAdapter extends BaseAdapter {

    public CallSessionAdapter(InCallActivity22 activity, boolean activeCalls) {
        sessionStartTimes = new SparseArray();
        this.activity = activity;
        // When activeCalls is set, only calls not held locally are listed, otherwise only held
        // ones.
        this.activeCalls = activeCalls;
    }

    /**
     * Returns true when sessions is null or every call reports connected. The callers already hold
     * activity.lock, and Java locks are reentrant, so taking it again here does not block.
     */
    private boolean allSessionsConnected() {
        boolean conn = true;
        synchronized (activity.lock) {
            if (activity.sessions != null) {
                for (SipCallSession session : activity.sessions) {
                    if (!session.isConnected()) {
                        conn = false;
                        break;
                    }
                }

            }
        }
        return conn;
    }

    private boolean isVisibleSession(SipCallSession session) {
        long now;
        boolean visible = false;
        // with the flag set only calls that are not held are listed, otherwise only held ones
        boolean isPossible = (activeCalls && !session.isLocalHeld());
        if (!activeCalls && session.isLocalHeld()) {
            isPossible = true;
        }
        if (isPossible) {
            now = System.currentTimeMillis();
            boolean isConnected = session.isConnected();
            if (isConnected) {
                long minTime = now + 4000;
                visible = true;
                // A connected call shows only if all calls are connected and it has a stamp below
                // now+2000. Example: a call stamped at 1000 and checked at now=5000 gives 1000 >=
                // 7000, false, so it shows and keeps its stamp. A call never seen unconnected gets
                // the default now+4000=9000 >= 7000, so it is hidden. A hidden call also loses its
                // stamp, so it stays hidden after the others connect.
                if (!allSessionsConnected()
                        || ((Long) sessionStartTimes.get(session.getCallId(), Long.valueOf(minTime))).longValue() >= now + 2000) {
                    sessionStartTimes.delete(session.getCallId());
                    visible = false;
                }
            } else {
                // Every pass over an unconnected call resets its stamp to the current time.
                sessionStartTimes.put(session.getCallId(), now);
                visible = true;
            }
        }
        return visible;
    }

    public int getCount() {
        int count;
        count = 0;
        synchronized (activity.lock) {
            if (activity.sessions != null) {
                for (SipCallSession session : activity.sessions) {
                    if (isVisibleSession(session)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * The position counts only visible calls. It returns null when the position is past the last
     * visible one.
     */
    public Object getItem(int position) {
        Object item = null;
        synchronized (activity.lock) {
            if (activity.sessions != null) {
                int j = 0;
                for (SipCallSession session : activity.sessions) {
                    if (isVisibleSession(session)) {
                        if (j == position) {
                            item = session;
                            break;
                        }
                        j++;
                    }
                }
            }
        }
        return item;
    }

    /**
     * The row id is the call id, or 0 when no visible call is at that position.
     */
    public long getItemId(int position) {
        SipCallSession item = (SipCallSession) getItem(position);
        if (item != null) {
            return item.getCallId();
        } else {
            return 0;
        }
    }

    /**
     * A recycled view is reused only if it is an InCallCard. Any other view is returned without
     * being bound.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            v = new InCallCard(activity, null);
        }
        if (v instanceof InCallCard) {
            InCallCard card = (InCallCard) v;
            card.setOnTriggerListener(activity);
            SipCallSession session = (SipCallSession) getItem(position);
            // Each bound row overwrites activity.currentSession. After a layout pass it holds the
            // last row drawn, which the answer, hangup and keypad listeners then act on.
            activity.currentSession = session;
            card.setCallState(session);
        }
        return v;
    }

    private InCallActivity22 activity;
    private SparseArray sessionStartTimes;
    private boolean activeCalls;
}
