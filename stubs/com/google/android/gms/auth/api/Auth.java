// Stand-in for Google Play services' Auth (play-services-auth): the Smart Lock for Passwords entry points.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public class Auth {
    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API", false);
    public static final CredentialsApi CredentialsApi = new CredentialsApi();
}
