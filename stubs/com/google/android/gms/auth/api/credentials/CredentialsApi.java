// Stand-in for Google Play services' CredentialsApi (play-services-auth), Smart Lock for Passwords: the user's saved
// credentials, kept in memory. None is saved until a call of save() stores one, e.g. a test's
// Auth.CredentialsApi.save(client, new Credential.Builder(id).setPassword(password).build()).
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class CredentialsApi {
    private final List<Credential> mSaved = new ArrayList<>();

    /** Saves aCredential, replacing a saved one with the same id. */
    public synchronized PendingResult<Status> save(GoogleApiClient aClient, Credential aCredential) {
        remove(aCredential.getId());
        mSaved.add(aCredential);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> delete(GoogleApiClient aClient, Credential aCredential) {
        boolean removed = remove(aCredential.getId());
        return new PendingResult<>(new Status(removed ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR));
    }

    /** Answers the last saved credential that the request can use, without a picker. */
    public synchronized PendingResult<CredentialRequestResult> request(GoogleApiClient aClient,
                                                                      CredentialRequest aRequest) {
        for (int i = mSaved.size() - 1; i >= 0; i--) {
            Credential credential = mSaved.get(i);
            if (credential.getPassword() == null || aRequest.isPasswordLoginSupported())
                return new PendingResult<>(new CredentialRequestResult(
                        new Status(CommonStatusCodes.SUCCESS), credential));
        }
        return new PendingResult<>(new CredentialRequestResult(
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
    }

    private boolean remove(String aId) {
        for (Credential credential : mSaved) {
            if (credential.getId().equals(aId))
                return mSaved.remove(credential);
        }
        return false;
    }
}
