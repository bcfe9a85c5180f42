// Stand-in for Facebook Account Kit's AccountKitLoginResult (account-kit-sdk): what Account Kit's login screen hands
// back in its activity result. Only the members NFbUtils calls.
package com.facebook.accountkit;

import android.os.Parcelable;

public interface AccountKitLoginResult extends Parcelable {
    /** The error, or null. */
    String getError();

    boolean wasCancelled();

    String getAuthorizationCode();
}
