// Stand-in for Google Play services' CredentialRequestResult (play-services-auth): the answer to a CredentialRequest.
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * An interface in the library; a plain constructible class here.
 */
public class CredentialRequestResult implements Result {
    private final Status mStatus;
    private final Credential mCredential;

    public CredentialRequestResult(Status aStatus, Credential aCredential) {
        mStatus = aStatus;
        mCredential = aCredential;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
