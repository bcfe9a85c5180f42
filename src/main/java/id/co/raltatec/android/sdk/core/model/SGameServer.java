/*
 * Carries one listed game server's ids, number, name, maintenance flag, address and version code.
 * Gson reads it through the SerializedName keys, and Android passes it between components as a
 * Parcelable. Its fields are set only by the constructors and have no setters.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A game server that the platform lists and the player chooses.
 */
public class SGameServer implements Parcelable
{
	@SerializedName("id")
	private long id;

	@SerializedName("server_id")
	private long serverId;

	@SerializedName("number")
	private int number;

	@SerializedName("name")
	private String name;

	@SerializedName("under_maintenance")
	private boolean underMaintenance;

	@SerializedName("address")
	private String address;

	@SerializedName("version_code")
	private int versionCode;

	public SGameServer(long aId, long aServerId, int aNumber, String aName, boolean aUnderMaintenance,
			String aAddress, int aVersionCode)
	{
		id = aId;
		serverId = aServerId;
		number = aNumber;
		name = aName;
		underMaintenance = aUnderMaintenance;
		address = aAddress;
		versionCode = aVersionCode;
	}

	protected SGameServer(Parcel aSource)
	{
		// Reads come in writeToParcel's order: two longs, an int, a string, a boolean as an int, a
		// string and an int. Swapping id and serverId, or number and versionCode, would compile
		// and run but mix up the values, since each pair has the same type.
		this(aSource.readLong(), aSource.readLong(), aSource.readInt(), aSource.readString(),
				aSource.readInt() != 0, aSource.readString(), aSource.readInt());
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags)
	{
		aDest.writeLong(id);
		aDest.writeLong(serverId);
		aDest.writeInt(number);
		aDest.writeString(name);
		// Stored as 1 or 0; the parcel constructor treats any nonzero int as true.
		aDest.writeInt(underMaintenance ? 1 : 0);
		aDest.writeString(address);
		aDest.writeInt(versionCode);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<SGameServer> CREATOR = new Parcelable.Creator<SGameServer>()
	{
		@Override
		public SGameServer createFromParcel(Parcel aSource)
		{
			return new SGameServer(aSource);
		}

		@Override
		public SGameServer[] newArray(int aSize)
		{
			return new SGameServer[aSize];
		}
	};

	public long getId() { return id; }

	public long getServerId() { return serverId; }

	public int getNumber() { return number; }

	public String getName() { return name; }

	public boolean isUnderMaintenance() { return underMaintenance; }

	public String getAddress() { return address; }

	public int getVersionCode() { return versionCode; }
}
