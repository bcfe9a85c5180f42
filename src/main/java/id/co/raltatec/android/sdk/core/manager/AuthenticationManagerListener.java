/*
 * Single callback that reports the outcome of a token authentication, with the member on success.
 */
package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;

public interface AuthenticationManagerListener {
    public void onAuthenticated(TError aErr, String aMessage, SMember aMember);
}
