package com.zenvetia.bcr.worldcard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of BatchRecognizeService. The service runs in the app's process, so a bound
 * client gets the service's own Stub.
 */
public interface IRecognize extends IInterface {

    /** Starts the batch loop if it is not running. */
    void startRecognize() throws RemoteException;

    /** Stops the loop; true also suppresses the progress broadcasts. */
    void stopRecognize(boolean isDestroy) throws RemoteException;

    /** A recognition task is active. */
    boolean isRecognize() throws RemoteException;

    abstract class Stub extends Binder implements IRecognize {
        private static final String DESCRIPTOR = "com.zenvetia.bcr.worldcard.aidl.IRecognize";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecognize asInterface(IBinder obj) {
            return obj == null ? null : (IRecognize) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
