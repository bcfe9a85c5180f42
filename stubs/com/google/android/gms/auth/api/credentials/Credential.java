// Stand-in for Google Play services' Credential (play-services-auth): a credential saved with Smart Lock for
// Passwords.
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the library's Credential, which also offers getName, getAccountType and
 * getProfilePictureUri, this stub has no getters for name, account type or picture and uses them
 * only when writing to a Parcel.
 */
public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String mId;
    private final String mName;
    private final String mPassword;
    private final String mAccountType;
    private final Uri mProfilePictureUri;

    private Credential(String aId, String aName, String aPassword, String aAccountType, Uri aProfilePictureUri) {
        mId = aId;
        mName = aName;
        mPassword = aPassword;
        mAccountType = aAccountType;
        mProfilePictureUri = aProfilePictureUri;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeString(mId);
        aDest.writeString(mName);
        aDest.writeString(mPassword);
        aDest.writeString(mAccountType);
        aDest.writeParcelable(mProfilePictureUri, aFlags);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel aSource) {
            return new Credential(aSource.readString(), aSource.readString(), aSource.readString(),
                    aSource.readString(), aSource.<Uri>readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public Credential[] newArray(int aSize) {
            return new Credential[aSize];
        }
    };

    public static class Builder {
        private final String mId;
        private String mName;
        private String mPassword;
        private String mAccountType;
        private Uri mProfilePictureUri;

        public Builder(String aId) {
            mId = aId;
        }

        public Builder setName(String aName) {
            mName = aName;
            return this;
        }

        public Builder setPassword(String aPassword) {
            mPassword = aPassword;
            return this;
        }

        public Builder setAccountType(String aAccountType) {
            mAccountType = aAccountType;
            return this;
        }

        public Builder setProfilePictureUri(Uri aProfilePictureUri) {
            mProfilePictureUri = aProfilePictureUri;
            return this;
        }

        public Credential build() {
            return new Credential(mId, mName, mPassword, mAccountType, mProfilePictureUri);
        }
    }
}
