/*
 * Holds one saved account's username, token, game name, timestamp, flags and login source. Gson
 * reads and writes it by the SerializedName keys, and Android passes it between components as a
 * Parcelable. It can be built only through the full constructor or the parcel constructor, and no
 * method changes the fields afterwards.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An account saved on the device, shared between the games of the platform.
 */
public class SAccount implements Parcelable
{
	@SerializedName("username")
	private String username;

	@SerializedName("token")
	private String token;

	@SerializedName("game_name")
	private String gameName;

	@SerializedName("timestamp")
	private long timestamp;

	@SerializedName("temp_account")
	private boolean tempAccount;

	@SerializedName("play_now_account")
	private boolean playNowAccount;

	@SerializedName("login_source")
	private String loginSource;

	public SAccount(String aUsername, String aToken, String aGameName, long aTimestamp, boolean aTempAccount,
			boolean aPlayNowAccount, String aLoginSource)
	{
		username = aUsername;
		token = aToken;
		gameName = aGameName;
		timestamp = aTimestamp;
		tempAccount = aTempAccount;
		playNowAccount = aPlayNowAccount;
		loginSource = aLoginSource;
	}

	protected SAccount(Parcel aSource)
	{
		// Java evaluates these arguments left to right, so the reads must follow writeToParcel's
		// order exactly; a nonzero int reads back as true. Changing a field means changing both
		// lists together.
		this(aSource.readString(), aSource.readString(), aSource.readString(), aSource.readLong(),
				aSource.readInt() != 0, aSource.readInt() != 0, aSource.readString());
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags)
	{
		aDest.writeString(username);
		aDest.writeString(token);
		aDest.writeString(gameName);
		aDest.writeLong(timestamp);
		aDest.writeInt(tempAccount ? 1 : 0);
		aDest.writeInt(playNowAccount ? 1 : 0);
		aDest.writeString(loginSource);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild instances; newArray
	 * returns an array of nulls.
	 */
	public static final Parcelable.Creator<SAccount> CREATOR = new Parcelable.Creator<SAccount>()
	{
		@Override
		public SAccount createFromParcel(Parcel aSource)
		{
			return new SAccount(aSource);
		}

		@Override
		public SAccount[] newArray(int aSize)
		{
			return new SAccount[aSize];
		}
	};

	public String getUsername() { return username; }

	public String getToken() { return token; }

	public String getGameName() { return gameName; }

	public long getTimestamp() { return timestamp; }

	public boolean isTempAccount() { return tempAccount; }

	public boolean isPlayNowAccount() { return playNowAccount; }

	public String getLoginSource() { return loginSource; }
}
