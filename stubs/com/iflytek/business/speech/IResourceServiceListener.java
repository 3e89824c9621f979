/*
 * Stand-in for the AIDL interface com.iflytek.business.speech.IResourceServiceListener of the
 * iFlytek speech client SDK (not in the tree): events of the resource (language pack) service.
 */
package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IResourceServiceListener extends IInterface {
    void onEvent(int eventType, int arg1, int arg2, Bundle bundle) throws RemoteException;
}
