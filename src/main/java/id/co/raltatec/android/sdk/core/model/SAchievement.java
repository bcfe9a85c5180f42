package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Play Games achievement and the value (level, ...) that unlocks it.
 */
public class SAchievement
{
	/**
	 * Gson fills these fields. A missing key leaves null or 0.
	 */
	@SerializedName("achievement_id")
	private String achievementId;

	@SerializedName("value")
	private int value;

	public String getAchievementId() { return achievementId; }

	public int getValue() { return value; }
}
