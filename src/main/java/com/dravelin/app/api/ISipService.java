package com.dravelin.app.api;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the screens ask of the SIP service. The service runs in the app's own process, so the
 * binder it hands out is the service side itself (see SipServiceStub).
 */
public interface ISipService extends IInterface {

    void makeCall(String number, int accountId, Bundle extras) throws RemoteException;

    /** renew 1 registers the account, 0 unregisters it. */
    void setAccountRegistration(int accountId, int renew) throws RemoteException;

    boolean isRegistered(int accountId) throws RemoteException;

    SipCallSession[] getCalls() throws RemoteException;

    MediaState getCurrentMediaState() throws RemoteException;

    void answer(int callId, int status) throws RemoteException;

    void hangup(int callId, int status) throws RemoteException;

    void hold(int callId) throws RemoteException;

    void setHoldEnabled(boolean on) throws RemoteException;

    void sendDtmf(int callId, int keyCode) throws RemoteException;

    void setMicrophoneMute(boolean on) throws RemoteException;

    void confirmSas(int callId) throws RemoteException;
}
