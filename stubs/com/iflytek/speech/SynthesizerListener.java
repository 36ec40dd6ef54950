// Stand-in for the iFlytek speech service API: progress callbacks of one synthesis (AIDL style).
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SynthesizerListener extends IInterface {
    void onSpeakBegin() throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    void onCompleted(int code) throws RemoteException;

    void onSpeakProgress(int progress) throws RemoteException;

    void onBufferProgress(int progress) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this has no asInterface or onTransact.
     */
    abstract class Stub extends Binder implements SynthesizerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
