package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A mobile operator that takes cash-outs, with the amounts it offers.
 */
public class SOperator
{
	/**
	 * name is read only through toString. nominals is null when the key is missing.
	 */
	@SerializedName("name")
	private String name;

	@SerializedName("nominals")
	private List<SNominal> nominals;

	public List<SNominal> getNominals() { return nominals; }

	/** The operator spinner shows the name. */
	@Override
	public String toString() { return name; }
}
