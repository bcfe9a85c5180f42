/*
 * Update-check reply whose info key maps to the update details, alongside the base response's
 * error fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

public class ClientUpdateCheckResponse extends MgBaseResponse
{
	@SerializedName("info")
	private SUpdateInformation mUpdateInfo;

	public SUpdateInformation getInfo()
	{
		return mUpdateInfo;
	}

	public void setInfo(SUpdateInformation aInfo)
	{
		mUpdateInfo = aInfo;
	}
}
