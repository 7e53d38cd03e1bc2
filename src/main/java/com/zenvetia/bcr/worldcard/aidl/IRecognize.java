package com.zenvetia.bcr.worldcard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of BatchRecognizeService, written out as the aidl tool would generate it from
 * <pre>
 * interface IRecognize {
 *     void startRecognize();
 *     void stopRecognize(boolean isDestroy);
 *     boolean isRecognize();
 * }
 * </pre>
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
        static final int TRANSACTION_startRecognize = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopRecognize = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isRecognize = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecognize asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRecognize) {
                return (IRecognize) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startRecognize:
                    data.enforceInterface(DESCRIPTOR);
                    startRecognize();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopRecognize:
                    data.enforceInterface(DESCRIPTOR);
                    stopRecognize(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRecognize:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRecognize();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRecognize {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Boolean arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg ? 1 : 0);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startRecognize() throws RemoteException {
                call(TRANSACTION_startRecognize, null).recycle();
            }

            @Override
            public void stopRecognize(boolean isDestroy) throws RemoteException {
                call(TRANSACTION_stopRecognize, isDestroy).recycle();
            }

            @Override
            public boolean isRecognize() throws RemoteException {
                Parcel reply = call(TRANSACTION_isRecognize, null);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }
        }
    }
}
