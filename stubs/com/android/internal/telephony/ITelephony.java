// Stand-in for the hidden platform interface as releases before API 28 declare it (android-all 15
// no longer has endCall). MainActivity reaches it by reflection on those releases only.
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
    boolean endCall() throws RemoteException;
}
