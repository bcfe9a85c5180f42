/*
 * Holds a member's id, names, token, VIP and guest flags, email, login source, wallet balance and
 * image URL. Gson fills it from the SerializedName keys, and it is parceled to pass between
 * Android components. The parcel carries ten values in a fixed order that writeToParcel and the
 * parcel constructor must both keep. The guest flag and the login source can be changed after
 * creation, and the image bitmap is held only in memory.
 */
package id.co.raltatec.android.sdk.core.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A platform member as the platform returns it and the SDK hands it to the game.
 */
public class SMember implements Parcelable
{
	@SerializedName("id")
	private long id;

	@SerializedName("username")
	private String username;

	@SerializedName("fullname")
	private String fullname;

	/**
	 * The JSON key mg_token differs from the field name. Gson goes by the annotation, so the field
	 * can be renamed without touching the JSON, but the key cannot be changed that way.
	 */
	@SerializedName("mg_token")
	private String token;

	@SerializedName("vip")
	private boolean vip;

	@SerializedName("email")
	private String email;

	@SerializedName("temporary_guest")
	private boolean temporaryGuest;

	@SerializedName("login_source")
	private String loginSource;

	@SerializedName("wallet_balance")
	private int walletBalance;

	@SerializedName("image_url")
	private String imageUrl;

	/**
	 * transient keeps it out of Gson's JSON, and writeToParcel skips it, so a copy built from JSON
	 * or from a parcel starts with a null bitmap.
	 */
	private transient Bitmap imageBitmap;

	public SMember(long aId, String aUsername, String aFullname, String aToken, boolean aVip, String aEmail,
			boolean aTemporaryGuest, String aLoginSource, int aWalletBalance, String aImageUrl)
	{
		id = aId;
		username = aUsername;
		fullname = aFullname;
		token = aToken;
		vip = aVip;
		email = aEmail;
		temporaryGuest = aTemporaryGuest;
		loginSource = aLoginSource;
		walletBalance = aWalletBalance;
		imageUrl = aImageUrl;
	}

	protected SMember(Parcel aSource)
	{
		// Order: id, username, fullname, token, vip, email, temporaryGuest, loginSource,
		// walletBalance, imageUrl. The arguments are read left to right, matching writeToParcel.
		this(aSource.readLong(), aSource.readString(), aSource.readString(), aSource.readString(),
				aSource.readInt() != 0, aSource.readString(), aSource.readInt() != 0, aSource.readString(),
				aSource.readInt(), aSource.readString());
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags)
	{
		aDest.writeLong(id);
		aDest.writeString(username);
		aDest.writeString(fullname);
		aDest.writeString(token);
		aDest.writeInt(vip ? 1 : 0);
		aDest.writeString(email);
		aDest.writeInt(temporaryGuest ? 1 : 0);
		aDest.writeString(loginSource);
		aDest.writeInt(walletBalance);
		aDest.writeString(imageUrl);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<SMember> CREATOR = new Parcelable.Creator<SMember>()
	{
		@Override
		public SMember createFromParcel(Parcel aSource)
		{
			return new SMember(aSource);
		}

		@Override
		public SMember[] newArray(int aSize)
		{
			return new SMember[aSize];
		}
	};

	public long getId() { return id; }

	public String getUsername() { return username; }

	public String getFullname() { return fullname; }

	public String getToken() { return token; }

	public boolean getIsVip() { return vip; }

	public String getEmail() { return email; }

	public boolean getIsTemporaryGuest() { return temporaryGuest; }

	public void setIsTemporaryGuest(boolean aTemporaryGuest) { temporaryGuest = aTemporaryGuest; }

	public String getLoginSource() { return loginSource; }

	public void setLoginSource(String aLoginSource) { loginSource = aLoginSource; }

	public int getWalletBalance() { return walletBalance; }

	public String getImageUrl() { return imageUrl; }

	public void setImageBitmap(Bitmap aImageBitmap) { imageBitmap = aImageBitmap; }
}
