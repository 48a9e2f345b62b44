/*
 * Writes an anonymous ParcelableResultReceiver subclass to a Parcel, reads a copy back through
 * CREATOR, and calls the copy's callback directly. The code and Bundle must then arrive in the
 * original's deliverResult override. One-element arrays let the anonymous class record what it
 * received, because the locals it captures must be effectively final.
 */
package app.resultreceiver;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A receiver read back from a Parcel delivers to the original.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelableResultReceiverTest {

    @Test
    public void aCopyReadFromAParcelDeliversToTheOriginal() throws Exception {
        final Bundle[] got = new Bundle[1];
        final int[] code = new int[1];
        ParcelableResultReceiver original = new ParcelableResultReceiver(Parcel.obtain()) {
            @Override
            protected void deliverResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                got[0] = resultData;
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start. Without this, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        ParcelableResultReceiver copy = ParcelableResultReceiver.CREATOR.createFromParcel(parcel);

        Bundle data = new Bundle();
        data.putString("paper", "May 2019");
        // The copy's callback is called directly with code 7 and a Bundle holding "paper", the
        // values the original is then checked to have received.
        copy.callback.onReceiveResult(7, data);
        assertEquals(7, code[0]);
        assertEquals("May 2019", got[0].getString("paper"));
    }
}
