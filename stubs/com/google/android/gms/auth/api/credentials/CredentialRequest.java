// Stand-in for Google Play services' CredentialRequest (play-services-auth): which saved credentials to ask for.
package com.google.android.gms.auth.api.credentials;

/**
 * Unlike the library's, its Builder lacks setAccountTypes; only password login can be chosen.
 */
public class CredentialRequest {
    private final boolean mPasswordLoginSupported;

    private CredentialRequest(boolean aPasswordLoginSupported) {
        mPasswordLoginSupported = aPasswordLoginSupported;
    }

    public boolean isPasswordLoginSupported() {
        return mPasswordLoginSupported;
    }

    public static class Builder {
        private boolean mPasswordLoginSupported = false;

        public Builder setPasswordLoginSupported(boolean aSupported) {
            mPasswordLoginSupported = aSupported;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(mPasswordLoginSupported);
        }
    }
}
