/*
 * Reply whose member key holds a map from question index to question text. getQuestions converts
 * that map once into a list of SSecretQuestion objects.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SecretQuestionResponse extends MgBaseResponse
{
	// ========================================================
	//
	// Variables Area
	//
	// ========================================================
	@SerializedName("member")
	private Map<String, String> questionsMap;

	/**
	 * Cache built on the first call to getQuestions; later calls return the same list.
	 */
	private ArrayList<SSecretQuestion> mQuestions;

	// ========================================================
	//
	// Getters and Setters
	//
	// ========================================================
	public ArrayList<SSecretQuestion> getQuestions()
	{
		// Needs questionsMap to have been filled from JSON first. The list follows the map's
		// iteration order, and entries added to the map later are not seen.
		if (mQuestions == null)
		{
			mQuestions = new ArrayList<SSecretQuestion>();
			Iterator<Map.Entry<String, String>> iter = questionsMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> entry = iter.next();
				String index = entry.getKey();
				String question = entry.getValue();
				mQuestions.add(new SSecretQuestion(index, question));
			}
		}

		return mQuestions;
	}
}
