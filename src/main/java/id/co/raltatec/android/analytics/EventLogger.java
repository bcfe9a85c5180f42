package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

/**
 * Fans each lifecycle call and event out to every registered channel. Event helpers build their
 * Bundle through newBundle, so each event carries a category and, when known, the product ID.
 */
public class EventLogger {

	private Context mContext;

	private HashMap<Integer, IChannel> mChannels;

	private Stack<String> mCategoryNames;

	private boolean mUseDefaultCategoryName;

	private String mCurrentCategory;

	private SharedPreferenceManager mPrefManager;

	private String mProductId;

	public EventLogger(Context applicationContext) {

		// Used only for the package name in the log messages of the String overloads; channels
		// receive the caller's context instead.
		mContext = applicationContext;

		mChannels = new HashMap<Integer, IChannel>();
		mUseDefaultCategoryName = false;
		mCategoryNames = new Stack<String>();

		// Restores attributes saved earlier. No channel is registered yet, so this only sets
		// mProductId and saves the attributes back.
		mPrefManager = SharedPreferenceManager.getInstance(applicationContext);
		setUserAttributes(applicationContext, mPrefManager.getUserAttributes());
	} // constructor

	/**
	 * 
	 * @param channelKey
	 * @param channel
	 */
	public void addChannel(int channelKey, IChannel channel) {
		// Keys must be positive; zero and negative keys are logged and rejected with an exception.
		if (channelKey <= 0) {
			String errorMsg = String.format("Channel key %d is invalid.", channelKey);
			NLog.e("EventLogger", errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
		if (channel == null) {
			String errorMsg = "The channel is null or invalid.";
			NLog.e("EventLogger", errorMsg);
			throw new NullPointerException(errorMsg);
		}

		// A key already in use is replaced by the new channel. Channels are kept in a HashMap, so
		// the order in which they are notified is unspecified.
		mChannels.put(channelKey, channel);
	} // addChannel

	/**
	 * Get the number of channels we have.
	 * 
	 * @return
	 */
	public int getNumChannels() {
		return mChannels.size();
	} // getNumChannels

	/**
	 * params must be non-null. The attributes are persisted so a later EventLogger reloads them in
	 * its constructor until logLogout removes them.
	 */
	public void setUserAttributes(Context context, Bundle params) {
		NLog.d("EventLogger", "setUserAttributes(context, userAttributesBundle) called");

		// A missing PRODUCT_ID key leaves mProductId null, so newBundle omits KProductId.
		mProductId = params.getString(UserAttributes.PRODUCT_ID.toString());
		mPrefManager.saveUserAttributes(params);

		// Every registered channel must extend BaseChannel; any other IChannel fails this cast.
		for (IChannel channel : mChannels.values()) {
			((BaseChannel) channel).setUserAttribute(context, params);
		}
	} // setUserAttributes

	/**
	 * Set to use the labels passed to <code>onResume()</code> as category names.
	 * @param useDefault
	 */
	public void setUseDefaultCategoryName(boolean useDefault) {
		// The stack is cleared only when switching from on to off, so turning the setting on again
		// starts from an empty stack.
		if (mUseDefaultCategoryName && !useDefault) {
			mCategoryNames.clear();
		}
		mUseDefaultCategoryName = useDefault;
	} // setUseDefaultCategoryName

	/**
	 * Get current setting to use or not default category name.
	 * @return
	 */
	public boolean getUseDefaultCategoryName() {
		return mUseDefaultCategoryName;
	} // getUseDefaultCategoryName

	/**
	 * Activate the event logger.
	 * 
	 * @param context
	 */
	public void activate(Context context) {

		String message = String.format("activate: - package: %s", context.getPackageName());
		NLog.d("EventLogger", message);

		for (IChannel channel : mChannels.values()) {
			channel.activate(context);
		}

	} // activate

	/**
	 * Deactivate the event logger.
	 * 
	 * @param context
	 */
	public void deactivate(Context context) {

		String message = String.format("deactivate - package: %s", context.getPackageName());
		NLog.d("EventLogger", message);

		for (IChannel channel : mChannels.values()) {
			channel.deactivate(context);
		}
	} // deactivate

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onStart()</code> method.
	 * 
	 * @param context The Activity object.
	 */
	public void onStart(Context context) {

		for (IChannel channel : mChannels.values()) {
			channel.onStart(context);
		}

	} // onStart

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onStop()</code> method.
	 * 
	 * @param context The Activity object.
	 */
	public void onStop(Context context) {

		for (IChannel channel : mChannels.values()) {
			channel.onStop(context);
		}

	} // onStop

	/**
	 * Call this method in your
	 * <b><u>Activity</u></b> class <code>onDestroy()</code> method.
	 *
	 * @param context The Activity object.
	 */
	public void onDestroy(Context context) {
		for (IChannel channel : mChannels.values()) {
			channel.onDestroy(context);
		}
	} // onDestroy

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onBackPressed()</code> method.
	 *
	 * @param context The Activity object.
	 */
	public void onBackPressed(Context context) {
		for (IChannel channel : mChannels.values()) {
			channel.onBackPressed(context);
		}
	} // onBackPressed

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onResume()</code> method.
	 * 
	 * @param context The Activity object.
	 * @param label A unique label for this Activity, use for category name if
	 *            you want to set to use default category name.
	 */
	public void onResume(Context context, String label) {

		// The most recently resumed label becomes the current category. A null or blank label is
		// pushed as it is and shows up as "Default" in newBundle.
		if (getUseDefaultCategoryName()) {
			mCategoryNames.push(label);
			NLog.d("EventLogger", String.format("Pushed '%s' into category names stack.  Current size: %d", label, mCategoryNames.size()));
		}

		for (IChannel channel : mChannels.values()) {
			channel.onResume(context);
		}
	} // onResume

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onPause()</code> method.
	 * 
	 * @param context The Activity object
	 */
	public void onPause(Context context) {

		// A pause with an empty stack, e.g. when the setting was turned on while a screen was
		// already resumed, pops nothing and is only logged.
		if (getUseDefaultCategoryName()) {
			if (!mCategoryNames.isEmpty()) {
				String label = mCategoryNames.pop();
				NLog.d("EventLogger", String.format("Popped '%s' from category names stack.  Current size: %d", label, mCategoryNames.size()));
			} else {
				NLog.d("EventLogger", String.format("Nothing is popped from category names stack.  Current size: %d", mCategoryNames.size()));
			}
		}

		for (IChannel channel : mChannels.values()) {
			channel.onPause(context);
		}
	} // onPause

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onSaveInstanceState()</code> method.
	 * 
	 * @param context The Activity object.
	 * @param outState The outState Bundle in the <code>onSaveInstanceState()</code> method.
	 */
	public void onSaveInstanceState(Context context, Bundle outState) {
		for (IChannel channel : mChannels.values()) {
			channel.onSaveInstanceState(context, outState);
		}
	} // onSaveInstanceState

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onRestoreInstanceState()</code> method.
	 * 
	 * @param context The Activity object.
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
		for (IChannel channel : mChannels.values()) {
			channel.onRestoreInstanceState(context, savedInstanceState);
		}
	} // onRestoreInstanceState

	/**
	 * Call this method in your <b><u>Activity</u></b> class
	 * <code>onNewIntent()</code> method.
	 * 
	 * @param context
	 * @param intent
	 */
	public void onNewIntent(Context context, Intent intent) {
		for (IChannel channel : mChannels.values()) {
			channel.onNewIntent(context, intent);
		}
	} // onNewIntent

	/************************************************************************
	 * ACHIEVING START / MILESTONE / END EVENTS
	 ***********************************************************************/

	/**
	 * Log an <b>KCompleteRegistration</b> event.
	 * 
	 * @param context The Activity object
	 * @param registrationMethod Method used to complete registration.
	 */
	public void logCompleteRegistration(Context context, String registrationMethod) {
		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KRegistrationMethod.toString(), registrationMethod);
		newParams.putString(TEventParam.KLabel.toString(), registrationMethod);
		log(context, TEvent.KCompleteRegistration, newParams);
	} // logCompleteRegistration

	/**
	 * Log an <b>KCompleteTutorial</b> event.
	 * 
	 * @param context The Activity object
	 * @param id ID of the completed tutorial.
	 * @param isSuccess Whether the tutorial completion is successful.
	 */
	public void logCompleteTutorial(Context context, String id, boolean isSuccess) {
		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putBoolean(TEventParam.KSuccess.toString(), isSuccess);
		newParams.putString(TEventParam.KLabel.toString(), id);
		// Goes through the value overload with 0, so channels receive the four-argument log call.
		log(context, TEvent.KCompleteTutorial, 0, newParams);
	} // logCompleteTutorial

	/**
	 * The same timestamp goes into KDatetime and is read back by logMissionComplete to compute
	 * KDuration.
	 */
	public void logMissionStart(Context context, String id, String type) {
		long currentTimestamp = System.currentTimeMillis();

		// Save the start timestamp.
		SharedPreferenceManager prefManager = SharedPreferenceManager.getInstance(context);
		prefManager.saveMissionStart(currentTimestamp);

		Bundle params = newBundle();
		params.putString(TEventParam.KId.toString(), id);
		params.putString(TEventParam.KType.toString(), type);
		params.putLong(TEventParam.KDatetime.toString(), currentTimestamp);
		params.putString(TEventParam.KLabel.toString(), id);
		log(context, TEvent.KMissionStart, params);
	} // logMissionStart

	public void logMissionComplete(Context context, String id, String type, boolean isSuccess, double rewardedAmount, String currencySymbol, String description) {
		long currentTimestamp = System.currentTimeMillis();

		// Load the start timestamp.
		SharedPreferenceManager prefManager = SharedPreferenceManager.getInstance(context);
		long startTimestamp = prefManager.loadMissionStart();
		NLog.d("EventLogger", "startMission TS: " + startTimestamp);

		// Elapsed time in seconds; zero when no start was recorded.
		long timeElapsed = (startTimestamp == -1) ? 0 : (currentTimestamp - startTimestamp);
		// Integer division truncates to whole seconds, e.g. a start of 1,000 and a current time of
		// 4,500 ms give 3,500 ms, then 3.
		timeElapsed = timeElapsed / 1000;

		Bundle params = newBundle();
		params.putString(TEventParam.KId.toString(), id);
		params.putString(TEventParam.KType.toString(), type);
		params.putLong(TEventParam.KDatetime.toString(), currentTimestamp);
		params.putLong(TEventParam.KDuration.toString(), timeElapsed);
		params.putBoolean(TEventParam.KSuccess.toString(), isSuccess);
		params.putDouble(TEventParam.KValue.toString(), rewardedAmount);
		params.putString(TEventParam.KCurrency.toString(), currencySymbol);
		params.putString(TEventParam.KDescription.toString(), description);
		params.putString(TEventParam.KLabel.toString(), id);
		// rewardedAmount is sent both as KValue and as the summed value.
		log(context, TEvent.KMissionComplete, rewardedAmount, params);
	} // logMissionComplete

	/**
	 * Log an <b>KSocialLogin</b> event.
	 * 
	 * @param context The Activity object.
	 * @param accountType Account type for the social network.
	 * @param networkName Name of the social network (e.g. Facebook, Twitter, etc).
	 * @param serverId Current server or shard ID.
	 */
	public void logSocialLogin(Context context, String accountType, String networkName, String serverId) {
		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KId.toString(), accountType);
		newParams.putString(TEventParam.KRegistrationMethod.toString(), networkName);
		// A null serverId is stored as an empty string; the other arguments are stored as passed.
		newParams.putString(TEventParam.KServerId.toString(), (serverId == null) ? "" : serverId);
		newParams.putString(TEventParam.KLabel.toString(), networkName);
		log(context, TEvent.KSocialLogin, newParams);
	} // logSocialLogin

	/**
	 * Log an <b>KPurchase</b> event.
	 * 
	 * @param context The Activity object.
	 * @param productId product identifier
	 * @param productType product type
	 * @param numItems int value of item(s)
	 * @param unitPrice float amount value of item(s)
	 * @param currency currency symbol
	 */
	public void logPurchase(Context context, String productId, String productType, int numItems, double unitPrice, String currency) {
		// e.g. a unitPrice of 2.5 and numItems of 4 give 10.0, sent as KValue and as the summed
		// value; KPrice keeps the unit price.
		double totalPrice = unitPrice * numItems;

		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KId.toString(), productId);
		newParams.putString(TEventParam.KType.toString(), productType);
		newParams.putInt(TEventParam.KNumItems.toString(), numItems);
		newParams.putDouble(TEventParam.KPrice.toString(), unitPrice);
		newParams.putString(TEventParam.KCurrency.toString(), currency);
		newParams.putString(TEventParam.KLabel.toString(), productId);
		newParams.putDouble(TEventParam.KValue.toString(), totalPrice);

		log(context, TEvent.KPurchase, totalPrice, newParams);
	} // logPurchase

	/**
	 * Log a <b>KConsumeCredits</b> event.
	 * 
	 * @param context The Activity object.
	 * @param type Credit type.
	 * @param label Name of the consumed item.
	 * @param numItems Amount of virtual credits consumed.
	 * @param totalPrice The price equivalent.
	 */
	public void logConsumeCredits(Context context, String type, String label, int numItems, double totalPrice) {
		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KId.toString(), type);
		newParams.putString(TEventParam.KItemName.toString(), label);
		newParams.putInt(TEventParam.KNumItems.toString(), numItems);
		// The label is the price as text, e.g. 1.5 gives "1.5".
		newParams.putString(TEventParam.KLabel.toString(), String.valueOf(totalPrice));
		newParams.putDouble(TEventParam.KValue.toString(), totalPrice);

		log(context, TEvent.KConsumeCredits, totalPrice, newParams);
	} // logConsumeCredits

	/**
	 * Log a <b>KUnlockAchievement</b> event.
	 * 
	 * @param context The Activity object.
	 * @param achievementId Unique string ID of the achievement unlocked.
	 * @param type Type of the achievement unlocked.
	 * @param description Description of the achievement unlocked.
	 */
	public void logUnlockAchievement(Context context, String achievementId, String type, String description) {
		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KId.toString(), achievementId);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KDescription.toString(), description);
		newParams.putString(TEventParam.KLabel.toString(), achievementId);
		log(context, TEvent.KUnlockAchievement, newParams);
	} // logUnlockAchievement

	/**
	 * Log an <b>KUseItem</b> event.
	 * 
	 * @param context The Activity object.
	 * @param itemKey Unique item key.
	 * @param label Name of the item to use.
	 * @param numItems Amount of items used.
	 */
	public void logUseItem(Context context, String itemKey, String label, int numItems) {
		Bundle newParams = newBundle();
		newParams.putString(TEventParam.KId.toString(), itemKey);
		newParams.putString(TEventParam.KItemName.toString(), label);
		newParams.putInt(TEventParam.KNumItems.toString(), numItems);
		newParams.putString(TEventParam.KLabel.toString(), itemKey);
		// Sent through the value overload with 0, as in logCompleteTutorial.
		log(context, TEvent.KUseItem, 0, newParams);
	} // logUseItem

	/**
	 * Log an <b>KAchieveLevel</b> event.
	 * 
	 * @param context The Activity object.
	 * @param level The level achieved.
	 * @param serverId Current server or shard ID.
	 */
	public void logAchieveLevel(Context context, int level, String serverId) {
		Bundle newParams = newBundle();
		// The level goes out as text for KLevel and KLabel and as a number for KValue and the sum,
		// e.g. 7 gives "7" and 7.0.
		newParams.putString(TEventParam.KLevel.toString(), String.valueOf(level));
		newParams.putString(TEventParam.KLabel.toString(), String.valueOf(level));
		newParams.putDouble(TEventParam.KValue.toString(), (double) level);
		newParams.putString(TEventParam.KServerId.toString(), (serverId == null) ? "" : serverId);

		log(context, TEvent.KAchieveLevel, level, newParams);
	} // logAchieveLevel

	/**
	 * Log an <b>KRewarded</b> event.
	 * 
	 * @param context The Activity object.
	 * @param amount How much is the reward.
	 * @param reason Why are you rewarding.
	 */
	public void logRewarded(Context context, double amount, String reason) {
		Bundle newParams = newBundle();

		newParams.putDouble(TEventParam.KValue.toString(), amount);
		newParams.putString(TEventParam.KReason.toString(), reason);
		newParams.putString(TEventParam.KLabel.toString(), reason);
		log(context, TEvent.KRewarded, amount, newParams);
	} // logRewarded

	/**
	 * Log a <b>KCharacterCreation</b> event.
	 * 
	 * @param context The Activity object.
	 * @param label Type of the created character.
	 */
	public void logCharacterCreation(Context context, String label) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KType.toString(), label);
		newParams.putString(TEventParam.KLabel.toString(), label);
		log(context, TEvent.KCharacterCreation, newParams);
	} // logCharacterCreation
	
	/************************************************************************************
	 * RECOMMENDED EVENTS
	 ***********************************************************************************/

	public void logLogin(Context context, String id, String type, String serverId) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KLabel.toString(), id);
		newParams.putString(TEventParam.KServerId.toString(), (serverId == null) ? "" : serverId);
		log(context, TEvent.KLogin, newParams);
	} // logLogin

	public void logLogout(Context context, String id, String type) {
		// The bundle is built before mProductId is cleared, so the logout event still carries the
		// product ID.
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KLabel.toString(), id);
		log(context, TEvent.KLogout, newParams);

		// Clearing the saved attributes stops a later EventLogger from restoring this user in its
		// constructor.
		mPrefManager.removeUserAttributes();

		mProductId = null;
	} // logLogout

	public void logInvite(Context context, String id, String type, String medium) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KMedium.toString(), medium);
		newParams.putString(TEventParam.KLabel.toString(), id);
		log(context, TEvent.KInvite, newParams);
	} // logInvite

	public void logBook(Context context, String id, String type, double value, String currency) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KCurrency.toString(), currency);
		newParams.putString(TEventParam.KLabel.toString(), id);
		newParams.putDouble(TEventParam.KValue.toString(), value);

		log(context, TEvent.KBook, value, newParams);
	} // logBook

	public void logEngage(Context context, String id, String type, String description) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KDescription.toString(), description);
		newParams.putString(TEventParam.KLabel.toString(), id);

		log(context, TEvent.KEngage, newParams);
	} // logEngage

	public void logReengage(Context context, String id, String type, String description) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KId.toString(), id);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KDescription.toString(), description);
		newParams.putString(TEventParam.KLabel.toString(), id);

		log(context, TEvent.KReengage, newParams);
	} // logReengage

	public void logDisplay(Context context, String[] uniqueIds, String type, String location) {
		// A null or empty array logs nothing at all.
		if (uniqueIds == null || uniqueIds.length <= 0) {
			return;
		}
		Bundle newParams = newBundle();

		newParams.putStringArray(TEventParam.KMultiIds.toString(), uniqueIds);
		newParams.putInt(TEventParam.KNumItems.toString(), uniqueIds.length);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KLocation.toString(), location);
		// e.g. {"a", "b"} gives the label "[a, b]"; KNumItems is the array length.
		newParams.putString(TEventParam.KLabel.toString(), Arrays.toString(uniqueIds));

		log(context, TEvent.KDisplay, newParams);
	} // logDisplay

	public void logNavigate(Context context, String location) {
		Bundle newParams = newBundle();

		newParams.putString(TEventParam.KLocation.toString(), location);
		newParams.putString(TEventParam.KLabel.toString(), location);

		log(context, TEvent.KNavigate, newParams);
	} // logNavigate

	public void logSelect(Context context, String[] uniqueIds, String type) {
		// As in logDisplay, a null or empty array logs nothing.
		if (uniqueIds == null || uniqueIds.length <= 0) {
			return;
		}

		Bundle newParams = newBundle();

		newParams.putStringArray(TEventParam.KMultiIds.toString(), uniqueIds);
		newParams.putInt(TEventParam.KNumItems.toString(), uniqueIds.length);
		newParams.putString(TEventParam.KType.toString(), type);
		newParams.putString(TEventParam.KLabel.toString(), Arrays.toString(uniqueIds));

		log(context, TEvent.KSelect, newParams);
	} // logSelect

	public void logRate(Context context, float ratingValue) {
		Bundle newParams = newBundle();

		newParams.putFloat(TEventParam.KValue.toString(), ratingValue);
		newParams.putString(TEventParam.KLabel.toString(), String.valueOf(ratingValue));

		// The float rating is widened to double for the summed value.
		log(context, TEvent.KRate, ratingValue, newParams);
	} // logRate

	/************************************************************************************
	 * VANILLA METHODS
	 ***********************************************************************************/

	/**
	 * Log a custom event.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 */
	public void log(Context context, String event) {

		String message = String.format("log: event: %s  package: %s", event, mContext.getPackageName());
		NLog.d("EventLogger", message);

		for (IChannel channel : mChannels.values()) {
			channel.log(context, event);
		}

	} // log

	/**
	 * Log a custom event with specified event name and numeric
	 * constant.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 * @param valuesToSum The numeric constant to be associated to the event.
	 */
	public void log(Context context, String event, double valuesToSum) {

		String message = String.format("log: event: %s  value: %f package: %s", event, valuesToSum, mContext.getPackageName());
		NLog.d("EventLogger", message);

		for (IChannel channel : mChannels.values()) {
			channel.log(context, event, valuesToSum);
		}

	} // log

	/**
	 * Log a custom event, with a Bundle of parameters describing the
	 * event.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 * @param parameters The Bundle of parameters describing the event.
	 */
	public void log(Context context, String event, Bundle parameters) {

		// parameters must be non-null; printEventBundle reads its keys before any channel is
		// called.
		printEventBundle(event, parameters);
		for (IChannel channel : mChannels.values()) {
			channel.log(context, event, parameters);
		}

	} // log

	/**
	 * Log a custom event with specified event name, and a Bundle of parameters
	 * describing the event.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 * @param valuesToSum The numeric constant to be associated to the event.
	 * @param parameters The Bundle of parameters describing the event.
	 */
	public void log(Context context, String event, double valuesToSum, Bundle parameters) {

		printEventBundle(event, parameters);
		for (IChannel channel : mChannels.values()) {
			channel.log(context, event, valuesToSum, parameters);
		}

	} // log

	/**
	 * Log a custom event.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 */
	public void log(Context context, TEvent event) {

		// The TEvent overloads pass the enum's string form, so event must be non-null.
		log(context, event.toString());

	} // log

	/**
	 * Log an event with specified event name and numeric
	 * constant.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 * @param valuesToSum The numeric constant to be associated to the event.
	 */
	public void log(Context context, TEvent event, double valuesToSum) {

		log(context, event.toString(), valuesToSum);

	} // log

	/**
	 * Log an event, with a Bundle of parameters describing
	 * the event.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 * @param parameters The Bundle of parameters describing the event.
	 */
	public void log(Context context, TEvent event, Bundle parameters) {

		log(context, event.toString(), parameters);

	} // log

	/**
	 * Log an event with specified event name, and a bundle of parameters
	 * describing the event.
	 * 
	 * @param context The Activity object.
	 * @param event The event name to be logged.
	 * @param valuesToSum The numeric constant to be associated to the event.
	 * @param parameters The Bundle of parameters describing the event.
	 */
	public void log(Context context, TEvent event, double valuesToSum, Bundle parameters) {

		log(context, event.toString(), valuesToSum, parameters);

	} // log

	/**
	 * Debug output only. Values print through their own toString, so arrays show their type and
	 * hash rather than their elements.
	 */
	private void printEventBundle(String event, Bundle parameters) {
		Set<String> keys = parameters.keySet();
		StringBuilder sdebug = new StringBuilder();
		sdebug.append("Event: ").append(event).append("\n");
		for (String key : keys) {
			sdebug.append(key).append(": ").append(parameters.get(key)).append("\n");
		}
		NLog.d("EventLogger", "Event: " + sdebug.toString());
	} // printEventBundle

	/**
	 * Every helper event starts from this bundle. The category comes from the top of the label
	 * stack when default names are on, otherwise from mCurrentCategory.
	 */
	private Bundle newBundle() {
		Bundle newBundle = new Bundle();
		String categoryName = null;
		if (getUseDefaultCategoryName()) {
			categoryName = (mCategoryNames.isEmpty()) ? null : mCategoryNames.peek();
		} else {
			categoryName = mCurrentCategory;
		}

		// Null, empty and whitespace-only names all fall back to "Default".
		if (categoryName == null || categoryName.trim().length() == 0) {
			categoryName = "Default";
		}
		newBundle.putString(TEventParam.KCategory.toString(), categoryName);

		// KProductId is left out entirely, not set to null, when no product ID is known.
		if (mProductId != null) {
			newBundle.putString(TEventParam.KProductId.toString(), mProductId);
		}

		return newBundle;
	} // newBundle

} // EventLogger
