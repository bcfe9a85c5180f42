// Stand-in for Google Play services' Plus (play-services-plus): the Google+ sign-in entry points. The signed-in user
// is the Google account that the stand-in GoogleApiClient connected with.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Api API = new Api("Plus.API", true);
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static class People {
        /** The signed-in user, or null when the client has no account. */
        public Person getCurrentPerson(GoogleApiClient aClient) {
            final Account account = aClient.getAccount();
            if (account == null)
                return null;
            return new Person() {
                @Override
                public String getDisplayName() {
                    return account.name;
                }
            };
        }
    }

    public static class Accounts {
        public String getAccountName(GoogleApiClient aClient) {
            Account account = aClient.getAccount();
            return account == null ? null : account.name;
        }

        public void clearDefaultAccount(GoogleApiClient aClient) {
            aClient.clearAccount();
        }
    }

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
