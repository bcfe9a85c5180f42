package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The achievements that an achievement setting string holds.
 */
public class SAchievementList
{
	@SerializedName("achievements")
	private List<SAchievement> achievements;

	/**
	 * Null when the string has no "achievements" key.
	 */
	public List<SAchievement> getAchievements() { return achievements; }
}
