/*
 * Holds one top-up denomination as received in JSON through Gson mappings, and passes it between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must handle the six
 * fields in the same order: id, item, value, sku, currency, inGameValue. That order differs from
 * the argument order of the six-argument constructor. toDenominationString turns the amount and
 * currency into display text.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.Locale;

public class STopUpDenomination implements Parcelable
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("id")
	private long id;

	/**
	 * Filled from the JSON key title, not item.
	 */
	@SerializedName("title")
	private String item;

	/**
	 * Filled from the JSON key amount; this is the number toDenominationString formats.
	 */
	@SerializedName("amount")
	private int value;
	
	@SerializedName("currency")
	private String currency;
	
	@SerializedName("sku")
	private String sku;
	
	@SerializedName("ingame_value")
	private int inGameValue;

// ========================================================
//
// Constructor Area
//
// ========================================================
	public STopUpDenomination(long aDenominationId, String aItem, int aValue, String aCurrency, int aInGameValue, String aSku)
	{
		id = aDenominationId;
		item = aItem;
		value = aValue;
		currency = aCurrency;
		sku = aSku;
		inGameValue = aInGameValue;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; sku comes before currency here,
	 * so swapping either side mixes up the two strings.
	 */
	public STopUpDenomination(Parcel source) 
	{
		id = source.readLong();
		item = source.readString();
		value = source.readInt();
		sku = source.readString();
		currency = source.readString();
		inGameValue = source.readInt();
	}
	
	/**
	 * Leaves id and inGameValue at 0 and sku null.
	 */
	public STopUpDenomination(String aItem, int aValue, String aCurrency)
	{
		item = aItem;
		value = aValue;
		currency = aCurrency;
	}
	

// ========================================================
//
// Public Methods Area
//
// ========================================================
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(id);
		dest.writeString(item);
		dest.writeInt(value);
		dest.writeString(sku);
		dest.writeString(currency);
		dest.writeInt(inGameValue);
	}
	
	
	/**
	 * Lets Android rebuild single instances and arrays of this type from a Parcel through the
	 * parcel constructor.
	 */
	public static final Parcelable.Creator<STopUpDenomination> CREATOR = new Parcelable.Creator<STopUpDenomination>()
												{
													@Override
													public STopUpDenomination createFromParcel(Parcel source)
													{
														return new STopUpDenomination(source);
													}
	
													@Override
													public STopUpDenomination[] newArray(int size)
													{
														return new STopUpDenomination[size];
													}
												};

// ========================================================
//
// Getters and Setters
//
// ========================================================
	public String getItem()
	{
		return item;
	}

	public void setItem(String aItem)
	{
		item = aItem;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int aValue)
	{
		value = aValue;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long aId)
	{
		id = aId;
	}

	public String getSku()
	{
		return sku;
	}
	
	public void setSku(String value)
	{
		sku = value;
	}
	
	public void setCurrency(String value)
	{
		currency = value;
	}
	
	public String getCurrency()
	{
		return currency;
	}
	
	public void setInGameValue(int value)
	{
		inGameValue = value;
	}
	
	public int getInGameValue()
	{
		return inGameValue;
	}
	

	private final String DENOMINATION_FORMAT  = "%s %s";

	/**
	 * Formats value with grouping and exactly two fraction digits in the given locale, then puts
	 * currency and a space in front; for example, currency IDR and value 50000 under Locale.US
	 * give IDR 50,000.00.
	 */
	public String toDenominationString(Locale currentLocale)
	{
		DecimalFormat currencyFormat = (DecimalFormat)DecimalFormat.getInstance(currentLocale);
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(2);
		
		return String.format(DENOMINATION_FORMAT, currency, currencyFormat.format((float)value));
	}






}
