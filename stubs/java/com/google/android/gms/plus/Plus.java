/* Stand-in for Google+ (Plus): the signed-in person and account of a connected GoogleApiClient. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Object API = "Plus.API";
    public static final Object SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.account() : null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.accountName() : null;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.signIn(null, null);
        }
    }
}
