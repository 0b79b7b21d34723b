package com.dravelin.app.api;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder side of ISipService. The service and its screens share one process, so the binder
 * is handed back as the interface itself.
 */
public abstract class SipServiceStub extends Binder implements ISipService {
    public static final String DESCRIPTOR = "com.dravelin.app.api.ISipService";

    public SipServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ISipService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        return (ISipService) binder.queryLocalInterface(DESCRIPTOR);
    }

    public IBinder asBinder() {
        return this;
    }
}
