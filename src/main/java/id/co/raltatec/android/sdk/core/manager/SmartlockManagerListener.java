/*
 * Receives each credential retrieve, store or delete outcome as a TError plus the credential
 * involved, which may be null.
 */
package id.co.raltatec.android.sdk.core.manager;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;

public interface SmartlockManagerListener {
    void onCredentialRetrieved(TError aError, Credential credential, int aRequestCode);

    void onCredentialStored(TError aError, Credential credential);

    void onCredentialDeleted(TError aError, Credential credential);
}
