/*
 * Reply holding the top-up denominations under the key rates, each parsed into an
 * STopUpDenomination.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;

public class RateListResponse extends MgBaseResponse
{
	@SerializedName("rates")
	private List<STopUpDenomination> rates;

	public List<STopUpDenomination> getRates()
	{
		return rates;
	}
}
