/*
 * Defines a one-method binder interface for passing an int code and an optional Bundle across
 * processes. Stub is the receiving side: it registers the descriptor string and unpacks incoming
 * transactions into onReceiveResult. Proxy is the sending side: it packs the same fields in the
 * same order and sends them as a one-way call. asInterface picks between the two. Both sides must
 * use the identical descriptor and field order.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultCallback extends IInterface {

    void onReceiveResult(int code, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IResultCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object within the same process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // Within the same process the local object is returned and called directly without
            // parcels; otherwise calls go through a Proxy.
            IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface != null && iInterface instanceof IResultCallback)
                return (IResultCallback) iInterface;
            return new Proxy(obj);
        }

        /**
         * This returns Proxy.defaultImpl, which stays null unless it has been assigned.
         */
        public static IResultCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    // The fields are read in the order Proxy writes them: the code, then a flag
                    // int, where a nonzero flag means a Bundle follows. For example, the writes 5,
                    // 1, bundle arrive as onReceiveResult(5, bundle).
                    onReceiveResult(data.readInt(), (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                // It replies with the descriptor so a caller can check which interface it reached.
                case IBinder.INTERFACE_TRANSACTION:
                    break;
            }
            reply.writeString("android.support.v4.os.IResultReceiver");
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IResultCallback {
            public static IResultCallback defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onReceiveResult(int code, Bundle data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    // The token and field order must match enforceInterface and the reads in
                    // Stub.onTransact, or the receiver rejects or misreads the call.
                    parcel.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    parcel.writeInt(code);
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // A one-way call does not wait and no reply is read. The default
                    // implementation, if one is set, runs only when transact returns false.
                    if (!this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReceiveResult(code, data);
                        return;
                    }
                } finally {
                    // The parcel goes back to the pool in finally, so this also happens when
                    // transact throws.
                    parcel.recycle();
                }
            }
        }
    }
}
