/*
 * Wraps an IResultCallback binder so that it can travel inside a Parcel. On the sending side,
 * writeToParcel creates a LocalCallback on first use and writes its binder. The receiving side's
 * constructor turns the binder back into an IResultCallback through asInterface. Calls made there
 * arrive at LocalCallback, which forwards them to deliverResult.
 */
package app.resultreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR;

    final Handler handler = null;

    IResultCallback callback;

    static {
        CREATOR = new Parcelable.Creator<ParcelableResultReceiver>() {

            @Override
            public ParcelableResultReceiver createFromParcel(Parcel parcel) {
                // Reading from a parcel is the only way to construct this class, because the only
                // constructor is package-private and takes a Parcel.
                return new ParcelableResultReceiver(parcel);
            }

            @Override
            public ParcelableResultReceiver[] newArray(int size) {
                return new ParcelableResultReceiver[size];
            }
        };
    }

    ParcelableResultReceiver(Parcel parcel) {
        // A null binder gives a null callback, which writeToParcel later replaces with a
        // LocalCallback.
        this.callback = IResultCallback.Stub.asInterface(parcel.readStrongBinder());
    }

    protected void deliverResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Synchronizing means concurrent writes create at most one LocalCallback, so every parcel
        // written by this object carries the same binder.
        synchronized (this) {
            if (this.callback == null) {
                this.callback = new LocalCallback();
            }
            parcel.writeStrongBinder(this.callback.asBinder());
        }
    }

    class DeliverRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        DeliverRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ParcelableResultReceiver.this.deliverResult(this.resultCode, this.resultData);
        }
    }

    class LocalCallback extends IResultCallback.Stub {

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // handler is final and set to null, so the result is passed to deliverResult directly
            // on the thread that delivered the binder call.
            if (ParcelableResultReceiver.this.handler != null) {
                ParcelableResultReceiver.this.handler.post(ParcelableResultReceiver.this.new DeliverRunnable(resultCode, resultData));
            } else {
                ParcelableResultReceiver.this.deliverResult(resultCode, resultData);
            }
        }
    }

}
