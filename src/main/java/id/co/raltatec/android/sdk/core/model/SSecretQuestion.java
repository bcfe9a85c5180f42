/*
 * Pairs a question id with its text, parceled as two strings with the id first. toString returns
 * the text so a spinner shows the question, while getId gives the id.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A secret question of a member, by its index, as the forgot-password screen lists it.
 */
public class SSecretQuestion implements Parcelable
{
	/**
	 * With no SerializedName annotations, Gson would map these by their field names, id and
	 * question.
	 */
	private String id;
	private String question;

	public SSecretQuestion(String aId, String aQuestion)
	{
		id = aId;
		question = aQuestion;
	}

	protected SSecretQuestion(Parcel aSource)
	{
		this(aSource.readString(), aSource.readString());
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags)
	{
		aDest.writeString(id);
		aDest.writeString(question);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<SSecretQuestion> CREATOR = new Parcelable.Creator<SSecretQuestion>()
	{
		@Override
		public SSecretQuestion createFromParcel(Parcel aSource)
		{
			return new SSecretQuestion(aSource);
		}

		@Override
		public SSecretQuestion[] newArray(int aSize)
		{
			return new SSecretQuestion[aSize];
		}
	};

	public String getId() { return id; }

	/** The spinner shows the question. */
	@Override
	public String toString() { return question; }
}
