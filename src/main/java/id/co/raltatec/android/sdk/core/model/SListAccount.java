package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The accounts saved on the device, as SharedSettingsManager stores them.
 */
public class SListAccount
{
	@SerializedName("accounts")
	private List<SAccount> accounts;

	/**
	 * Keeps the given list itself, and Gson writes it under "accounts".
	 */
	public SListAccount(List<SAccount> aAccounts)
	{
		accounts = aAccounts;
	}

	public List<SAccount> getAccounts() { return accounts; }
}
