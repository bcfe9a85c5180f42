/*
 * Reply listing operators under the JSON key operators; getOperatorList returns null when that key
 * is absent.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SOperator;

import java.util.List;

public class OperatorListResponse extends MgBaseResponse
{
	@SerializedName("operators")
	private List<SOperator> operatorList;

	public List<SOperator> getOperatorList()
	{
		return operatorList;
	}
}
