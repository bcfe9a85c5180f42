/*
 * Registration reply that adds the new member record, read from the JSON key member, to the base
 * error fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

public class MgRegistrationResponse extends MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("member")
	private SMember mMember;

// ========================================================
//
// Public Methods Area
//
// ========================================================

// --------------------------------------------------------
// MgRegistrationResponse
// --------------------------------------------------------
	public void setMember(SMember aMember)
	{
		mMember = aMember;
	}

	/**
	 * Null when the reply carried no member key and setMember has not been called.
	 */
	public SMember getMember()
	{
		return mMember;
	}
}
