// Stand-in for Google Play services' Person (play-services-plus): the signed-in user's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
