package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A cash-out amount that an operator offers.
 */
public class SNominal
{
	/**
	 * label has no getter. toString is its only reader.
	 */
	@SerializedName("sku")
	private String sku;

	@SerializedName("label")
	private String label;

	public String getSku() { return sku; }

	/** The amount spinner shows the label. */
	@Override
	public String toString() { return label; }
}
