/*
 * Collects analytics events and session data into report objects, uploads them to a sync host, and
 * stores them for a later retry when an upload fails. initSdk must run first, because it sets up
 * the context, preference storage, the database cache, the host list and account tracking that
 * every other method reads. A report is built from the account, the app and device settings and
 * the cached events, then sent by doUploadReport. A failed send is saved as a history report,
 * which uploadCachedReports resends later. Timers, the current host and the report mode are static
 * state shared by all callers.
 */
package com.dataeye.cache;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.DCConfigParams;
import com.dataeye.DCEvent;
import com.dataeye.codec.Codec;
import com.dataeye.codec.JsonWrapper;
import com.dataeye.model.AccountInfo;
import com.dataeye.model.ActivationInfo;
import com.dataeye.model.CustomEvent;
import com.dataeye.model.GameEvent;
import com.dataeye.model.ReportData;
import com.dataeye.model.ResourceEvent;
import com.dataeye.model.SessionInfo;
import com.dataeye.model.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheFactory {

	/**
	 * All timer fields hold epoch milliseconds; zero means not yet set, and refreshTimersIfExpired
	 * treats a zero lastUploadTime as a reason to reset.
	 */
	public static long sessionStartTime = 0;
	public static long lastUploadTime = 0;
	public static long levelStartTime = 0;
	public static long lastCheckTime = 0;
	private static Context appContext = null;
	/**
	 * initSdk checks for these permissions, and stops without initialising when any one is
	 * missing.
	 */
	final static String[] REQUIRED_PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE };
	/**
	 * Set to true only at the end of a fully successful initSdk, so a failed attempt can be
	 * retried by calling initSdk again.
	 */
	public static boolean initialized = false;
	/**
	 * Milliseconds; refreshTimersIfExpired resets every timer once more than this has passed since
	 * lastCheckTime.
	 */
	public static long uploadCheckInterval = 30 * 1000l;
	/**
	 * When true, fillBaseInfo leaves out the hardware and SIM identifier properties.
	 */
	public static boolean deviceInfoDisabled = false;

	/**
	 * Epoch seconds of the last successful upload; it starts at class-load time and
	 * getSecondsSinceUpload measures from it.
	 */
	public static int lastUploadSecond = CommonUtils.getCurrentSeconds();

	/**
	 * 1:普通模式 2:登录后上传
	 */
	public static int reportMode = 1;
	public static String defaultChannel = "";

	/**
	 * Integer division drops the remainder, so 1999 ms becomes 1.
	 */
	public static int toSeconds(long millsOfLong) {
		return (int) (millsOfLong / 1000L);
	}

	/**
	 * beforeLogin leaves out the account identity and activation block and skips account-scoped
	 * cached events. ignoreCached only decides whether a session entry is added.
	 */
	public static ReportData buildReport(AccountInfo accountInfo, long lastUploadTime, SQLiteDatabase db, boolean ignoreCached, boolean beforeLogin) {
		ReportData result = new ReportData();
		fillBaseInfo(accountInfo, result, beforeLogin);
		fillSessionList(accountInfo, lastUploadTime, ignoreCached, result);
		fillCachedData(accountInfo.accountId, db, beforeLogin, result);

		return result;
	}

	/**
	 * 新建会话
	 */
	public final static SessionInfo buildSessionInfo(AccountInfo accountInfo, long lastUploadTime) {
		// Example: lastUploadTime 100000 ms gives 100 s. If now is 160 s, play time is 160 - 100 +
		// 1 = 61; the +1 keeps the value above zero for a session that began this second.
		int logoutTimeInSecond = toSeconds(lastUploadTime);
		int playTimeInSecond = (int) (System.currentTimeMillis() / 1000L - logoutTimeInSecond) + 1;
		return new SessionInfo(logoutTimeInSecond, playTimeInSecond, accountInfo.level, !AccountManager.isAccountActivated(accountInfo));
	}

	public final static void refreshTimersIfExpired() {
		// Resets when nothing has been uploaded yet, when more than uploadCheckInterval has
		// passed, or when the clock reads the same as or earlier than lastCheckTime, for example
		// after the device time is moved back.
		if (lastUploadTime == 0 || System.currentTimeMillis() - lastCheckTime > uploadCheckInterval
				|| System.currentTimeMillis() - lastCheckTime <= 0) {
			resetTimers();
		}
	}

	public static void onLevelStart(int level) {
		// Clearing the saved total makes a restarted level count from zero, and not add onto an
		// earlier run.
		levelStartTime = System.currentTimeMillis();
		String spentTimeKey = LEVEL_SPENT_TIME_PREFIX + level;
		PrefStore.remove(spentTimeKey);
	}

	public static void initContext(Context context) {
		// Only the first context is kept, and it is stored as the application context so no
		// Activity is held.
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	public static void initSdk(Context context, String appId, String channelId) {
		initContext(context);
		DCLogger.init();
		// The context and logger are set up before this guard, so they are ready even on repeated
		// calls.
		if (true == initialized) {
			return;
		}
		if (!CommonUtils.hasPermissions(context, REQUIRED_PERMISSIONS)) {
			DCLogger.error("StatKit SDK init fail , Please check uses-permission in AndroidManifest.xml. ");
		} else {
			// 检查环境
			AppConfig.init(context, appId, channelId, defaultChannel);

			// The order matters: PrefStore must exist before loadCurrentHost reads it, and the
			// config parameters must be loaded before initHostList reads the extra hosts from
			// them.
			if (AppConfig.ready) {
				PrefStore.init(context, AppConfig.appId);
				CacheManager.init(context, AppConfig.appId);
				loadCurrentHost();

				ConfigParamsLoader.init();
				ConfigParamsLoader.setListener(new ConfigUpdateListener());
				ConfigParamsLoader.load(true, null);

				initHostList();
				AccountManager.init(context);
				LifecycleTracker.init(context);

				// Runs after AccountManager.init, since it raises events through DCEvent.
				reportPushRegistrations();

				DCLogger.info("StatKit SDK init success!  AppId:" + AppConfig.appId + "; ChannelId:" + AppConfig.channelId + "; AppVersion:" + AppConfig.appVersion + "; ReportMode:"
						+ (reportMode == 1 ? "DC_DEFAULT" : "DC_AFTER_LOGIN"));

				// If AppConfig is not ready, this flag stays false and no error is logged.
				initialized = true;
			}
		}
	}

	private static void fillSessionList(AccountInfo accountInfo, long lastUploadTime, boolean ignoreCached, ReportData result) {

		// A report built with ignoreCached true carries no session entry at all; the sessions
		// field is left unset.
		if (!ignoreCached) {
			ArrayList<SessionInfo> sessionList = new ArrayList<SessionInfo>();
			sessionList.add(buildSessionInfo(accountInfo, lastUploadTime));
			result.sessions = sessionList;
		}
	}

	private static void fillBaseInfo(AccountInfo accountInfo, ReportData result, boolean beforeLogin) {

		// accountInfo must not be null: roleId and roleName are read from it even when beforeLogin
		// is true.
		result.appId = AppConfig.appId;
		result.channelId = AppConfig.channelId;
		result.appVersion = AppConfig.appVersion;
		result.deviceId = AccountManager.getDeviceId();
		if (!beforeLogin) {
			result.accountId = accountInfo.accountId;
			result.accountType = accountInfo.accountType;
			result.gender = accountInfo.gender;
			result.age = accountInfo.age;
			result.gameServer = accountInfo.gameServer;
		}

		result.osVersion = AppConfig.deviceInfo.osVersion;
		result.deviceModel = AppConfig.deviceInfo.deviceModel;
		result.resolution = AppConfig.deviceInfo.resolution;
		result.networkType = CommonUtils.getNetworkType(appContext);
		result.extra = "";
		result.roleId = accountInfo.roleId;
		result.roleName = accountInfo.roleName;
		result.properties = new HashMap<String, String>();

		if (!deviceInfoDisabled) {
			result.properties.put("WIFIMAC", CommonUtils.getWifiMac(appContext));
			result.properties.put("IMEI", CommonUtils.getImei(appContext));
			result.properties.put("IMSI", CommonUtils.getImsi(appContext));
			result.properties.put("SIM_OPERATOR", CommonUtils.getSimOperator(appContext));
			result.properties.put("SIM_OPERATOR_ISO", CommonUtils.getSimOperatorIso(appContext));
		}
		// Values 1 and 2 become readable labels; any other value is reported as AFTER_LOGIN.
		result.properties.put("REPORTMODE", reportMode == 1 ? "DEFAULT" : "AFTER_LOGIN");
		result.properties.put("INVOKELOG", InvokeRecorder.getLog());
		result.properties.put("SESSIONTIME", "" + getSessionSeconds());
		result.properties.put("TIMEZONE", "" + CommonUtils.getTimeZone());
		result.properties.put("PACKAGE", "" + CommonUtils.getPackageName(appContext));

		// The upload interval is sent only when it differs from the 60000 ms default.
		if (uploadInterval != 1000 * 60) {
			result.properties.put("UPLOADINTERVAL", uploadInterval + "");
		}

		if (!beforeLogin) {
			// The activation block exists only for logged-in reports. doUploadReport reads it back
			// on success unless its ignoreUpdatedInfo flag is set.
			ActivationInfo activation = new ActivationInfo();
			if (!AccountManager.isDeviceActivated()) {
				// The activation time is stamped as now while the device is not yet activated.
				// Once the upload succeeds, doUploadReport saves this time, so later reports leave
				// it out.
				activation.deviceActivateTime = CommonUtils.getCurrentSeconds();
				result.deviceInfo = AppConfig.deviceInfo;
			}

			if (!AccountManager.isAccountActivated(accountInfo)) {
				activation.accountActivateTime = CommonUtils.getCurrentSeconds();
				activation.accountActivateInfo = AccountManager.accountActivateInfo;
			}

			// loginTime comes from the current account and not from accountInfo, so a report for
			// an earlier account uses the active account's login time.
			activation.loginTime = AccountManager.getCurrentAccount().loginTime;

			result.activation = activation;
		}
	}

	public static void cacheEvent(GameEvent event) {
		// Events that arrive while no account is current are dropped without any message;
		// saveNoLoginEvent is the path for storing them before login.
		if (AccountManager.getCurrentAccount() == null) {
			return;
		}

		CacheManager.getInstance().saveEvent(AccountManager.getCurrentAccountId(), event);
	}

	public static void cacheEvent(CustomEvent event) {
		if (AccountManager.getCurrentAccount() == null) {
			return;
		}
		CacheManager.getInstance().saveEvent(AccountManager.getCurrentAccountId(), event);
	}

	public static void cacheEvent(ResourceEvent event) {
		if (AccountManager.getCurrentAccount() == null) {
			return;
		}

		CacheManager.getInstance().saveEvent(AccountManager.getCurrentAccountId(), event);
	}

	public static void cacheEvent(TaskEvent event) {
		if (AccountManager.getCurrentAccount() == null) {
			return;
		}

		CacheManager.getInstance().saveEvent(AccountManager.getCurrentAccountId(), event);
	}

	/**
	 * The third argument is buildReport's beforeLogin flag, so before login only the no-login
	 * tables are read.
	 */
	private static void fillCachedData(String oldAccountId, SQLiteDatabase db, boolean ignoreCachedData, ReportData result) {
		// Cache state is synced before reading and after deleting, so the loads and the delete
		// work against current database contents.
		CacheManager.syncState();

		if (!ignoreCachedData) {
			ArrayList gameEventList = CacheManager.getInstance().loadGameEvents(oldAccountId, db);
			if (gameEventList != null && gameEventList.size() > 0) {
				result.gameEvents = new ArrayList<>();
				result.gameEvents.addAll(gameEventList);
				// The loaded list is cleared after copying; only the report's new list keeps the
				// events.
				gameEventList.clear();
			}

			ArrayList taskEventList = CacheManager.getInstance().loadTaskEvents(oldAccountId, db);
			if (taskEventList != null && taskEventList.size() > 0) {
				result.taskEvents = new ArrayList<>();
				result.taskEvents.addAll(taskEventList);
				taskEventList.clear();
			}

			ArrayList resourceEventList = CacheManager.getInstance().loadResourceEvents(oldAccountId, db);
			if (resourceEventList != null && resourceEventList.size() > 0) {
				result.resourceEvents = new ArrayList<>();
				result.resourceEvents.addAll(resourceEventList);
				resourceEventList.clear();
			}
		}

		// No-login resource events are added to the same resourceEvents list, after any account
		// resource events.
		ArrayList resourceEventListByNoLogin = CacheManager.getInstance().loadNoLoginResourceEvents(db);
		if (resourceEventListByNoLogin != null && resourceEventListByNoLogin.size() > 0) {
			if (result.resourceEvents == null) {
				result.resourceEvents = new ArrayList<>();
			}
			result.resourceEvents.addAll(resourceEventListByNoLogin);
			resourceEventListByNoLogin.clear();
		}

		ArrayList eventListByNoLogin = CacheManager.getInstance().loadNoLoginEvents(db);
		if (eventListByNoLogin != null && eventListByNoLogin.size() > 0) {
			result.noLoginEvents = new ArrayList<>();
			result.noLoginEvents.addAll(eventListByNoLogin);
			eventListByNoLogin.clear();
		}

		// No-login rows are deleted here, before any upload. On a failed upload doUploadReport
		// stores the whole report, including these events, as a history report.
		CacheManager.getInstance().deleteEvents(db, CacheManager.NO_LOGIN_ID);
		CacheManager.syncState();
	}

	public static void saveEvent(String key, CustomEvent event) {
		// The start time is stamped here; restoreEvent later uses it to compute the duration.
		event.startTime = CommonUtils.getCurrentSeconds();
		String eventContentJson = Codec.encode(event.toJson());
		PrefStore.putString(key, eventContentJson);
	}

	public static void uploadAsync(final boolean deviceActive) {

		DCLogger.debug("Invoke CacheFactory.uploadAsync start [A]");

		try {

			// A device-activation upload skips the login check. Otherwise, in mode 2 it is skipped
			// only when a current account exists and is logged out; with no current account the
			// upload still goes ahead.
			if (!deviceActive) {
				if (reportMode == 2 && AccountManager.getCurrentAccount() != null && !AccountManager.getCurrentAccount().loggedIn) {

					DCLogger.debug("Invoke UploadAsync ignored, because reportMode= AFTER_LOGIN and login=false");
					return;
				}
			} else {
				DCLogger.debug("StatKit SDK upload device active info!");
			}

			TaskExecutor.execute(new UploadTask(deviceActive));

		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(A) , reason" + e.getMessage(), e);
		}

	}

	public static boolean uploadCachedReports(Context context, SQLiteDatabase db) {
		// Each entry is keyed by its history row id, and that id is used to delete the row once
		// its upload succeeds.
		HashMap<Integer, ReportData> allhistoryData = CacheManager.getInstance().loadHistoryReports(db);
		if (allhistoryData.size() != 0) {
			Set<Map.Entry<Integer, ReportData>> entrySet = allhistoryData.entrySet();
			for (Map.Entry<Integer, ReportData> entry : entrySet) {
				Integer unid = entry.getKey();
				// Stops at the first failure, so the rest stay stored. Rows already sent before
				// that are deleted one by one, so nothing is sent twice. HashMap order is
				// unspecified, so the send order is too.
				if (!doUpload(context, entry.getValue())) {
					DCLogger.info("StatKit SDK upload data fail!(H)");
					return false;
				}

				CacheManager.getInstance().deleteHistoryReport(db, unid);
				DCLogger.info("StatKit SDK upload data success!(H)");
			}
		} else {
			// An empty history also returns false, so false does not always mean an upload failed.
			return false;
		}
		return true;
	}

	private static boolean doUpload(Context context, ReportData result) {
		boolean uploadSuccess = false;
		// Connectivity is checked on appContext, while the wifi type uses the context passed in.
		if (!CommonUtils.isNetworkConnected(appContext)) {
			DCLogger.debug("Invoke CacheFactory.doUpload terminate, reason: network not connected ");
			return uploadSuccess;
		}

		long start = System.currentTimeMillis();

		boolean wifi = CommonUtils.isWifi(context);
		try {
			if (CommonUtils.uploadReport(currentHost, result)) {
				// Stats are split by connection type; each result, success or failure, is recorded
				// with the time taken and the report's size.
				String type = wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi";

				String invokeName = "upload";
				long costTimeMs = System.currentTimeMillis() - start;
				NetworkStats.record(type, invokeName, true, costTimeMs, result.toBytes().length, currentHost);

				// Only a successful upload moves the upload clock that getSecondsSinceUpload
				// reads.
				lastUploadSecond = CommonUtils.getCurrentSeconds();
				uploadSuccess = true;
				return uploadSuccess;
			} else {
				String type = wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi";

				String invokeName = "upload";
				long costTimeMs = System.currentTimeMillis() - start;
				NetworkStats.record(type, invokeName, false, costTimeMs, result.toBytes().length, currentHost);
				return uploadSuccess;
			}
		} catch (Throwable ex) {
			String type = wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi";

			// On an exception the message is added to the call name, so the stats show why it
			// failed.
			String invokeName = "upload:" + ex.getMessage();
			long costTimeMs = System.currentTimeMillis() - start;
			NetworkStats.record(type, invokeName, false, costTimeMs, result.toBytes().length, currentHost);
			DCLogger.debug("Invoke CacheFactory.doUploadHistory error, reason:" + ex.getMessage(), ex);
		}
		return uploadSuccess;
	}

	public static boolean uploadCachedReports(SQLiteDatabase db) {

		return uploadCachedReports(appContext, db);
	}

	public static boolean uploadAccountData(AccountInfo oldAccountInfo, SQLiteDatabase db, boolean emptyAccountInfo) {
		boolean result = false;
		if (oldAccountInfo == null) {
			return result;
		}

		String oldAccountId = oldAccountInfo.accountId;

		try {
			// The default placeholder account is reported as success without uploading, unless
			// emptyAccountInfo is set. A null accountId throws here; the exception is caught, and
			// false is returned.
			if (oldAccountId.equals("_DESelf_DEFAULT_ACCOUNTID") && !emptyAccountInfo) {
				DCLogger.debug("StatKit SDK upload data  stop, reason : accountid is default accountid");
				result = true;
			} else {
				// emptyAccountInfo is passed as ignoreCached, which drops the session entry;
				// beforeLogin is false, so account-scoped cached events and activation are still
				// included.
				result = doUploadReport(buildReport(oldAccountInfo, lastUploadTime, db, emptyAccountInfo, false), db, false);
				if (result) {
					DCLogger.info("StatKit SDK upload data success!(A)");
				} else {
					DCLogger.info("StatKit SDK upload data fail!(A)");
				}

			}
		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(A) , reason:" + e.getMessage(), e);
		}
		return result;

	}

	private static boolean doUploadReport(ReportData result, SQLiteDatabase db, boolean ignoreUpdatedInfo) {

		boolean uploadSuccess = false;

		// This check runs outside the try, so a report built while offline returns false without
		// being saved as history.
		if (!CommonUtils.isNetworkConnected(appContext)) {
			DCLogger.debug("Invoke CacheFactory.doUpload terminate, reason: network not connected ");
			return uploadSuccess;
		}

		long start = System.currentTimeMillis();

		boolean wifi = CommonUtils.isWifi(appContext);
		try {
			if (CommonUtils.uploadReport(currentHost, result)) {
				String type = wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi";

				String invokeName = "upload";
				long costTimeMs = System.currentTimeMillis() - start;
				NetworkStats.record(type, invokeName, true, costTimeMs, result.toBytes().length, currentHost);

				// Before-login reports have no activation block, so callers pass true here to
				// avoid reading a null field.
				if (!ignoreUpdatedInfo) {
					// Activation times are saved only after the server has accepted them, so a
					// failed send stamps them again next time.
					if (result.activation.deviceActivateTime > 0) {
						AccountManager.setDeviceActivateTime(result.activation.deviceActivateTime);
					}

					if (result.activation.accountActivateTime > 0) {
						AccountManager.setAccountActivateTime(result.activation.accountActivateTime);
					}
				}
				lastUploadSecond = CommonUtils.getCurrentSeconds();
				uploadSuccess = true;
				return uploadSuccess;
			} else {
				String type = wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi";

				String invokeName = "upload";
				long costTimeMs = System.currentTimeMillis() - start;
				NetworkStats.record(type, invokeName, false, costTimeMs, result.toBytes().length, currentHost);
				return uploadSuccess;
			}
		} catch (Throwable ex) {
			String type = wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi";

			String invokeName = "upload:" + ex.getMessage();
			long costTimeMs = System.currentTimeMillis() - start;
			NetworkStats.record(type, invokeName, false, costTimeMs, result.toBytes().length, currentHost);
			DCLogger.debug("Invoke CacheFactory.doUpload error, reason:" + ex.getMessage(), ex);
			return uploadSuccess;
		} finally {
			// Any failure inside the try saves the whole report, whether the server refused it or
			// an exception was thrown. uploadCachedReports resends it later.
			if (!uploadSuccess) {
				// 缓存数据
				CacheManager.getInstance().saveHistoryReport(result, db);
			}
		}
	}

	private static final String LEVEL_SPENT_TIME_PREFIX = "DC_SPENDTIMEINLEVELS_";

	/**
	 * Returns the saved total plus the time spent in the current run, without saving it. Example:
	 * 5000 ms saved and a start 2000 ms ago gives 7000. A negative elapsed time, from a clock
	 * change, is ignored.
	 */
	public static long getLevelSpentMillis(int level) {
		long currentSavedMillis = PrefStore.getLong(LEVEL_SPENT_TIME_PREFIX + level, 0l);
		long currentSpentMillis = System.currentTimeMillis() - levelStartTime;
		if (currentSpentMillis > 0) {
			currentSavedMillis += currentSpentMillis;
		}
		return currentSavedMillis;
	}

	/**
	 * lastCheckTime is copied from lastUploadTime, not from its own clock read, so the two are
	 * exactly equal.
	 */
	public static void resetTimers() {
		sessionStartTime = System.currentTimeMillis();
		lastUploadTime = System.currentTimeMillis();
		levelStartTime = System.currentTimeMillis();
		lastCheckTime = lastUploadTime;
	}

	public static void uploadHistoryOnNetworkChange(Context context) {
		DCLogger.debug("Invoke CacheFactory.uploadHistoryDataWhenNetworkChange start [N]");
		SQLiteDatabase db = null;
		try {
			// Initialises the cache first, because a network-change callback may run before
			// initSdk has set it up.
			CacheManager.init(context, AppConfig.appId);
			db = CacheManager.getDbHelper().openDatabase();
			CacheFactory.uploadCachedReports(context, db);
			CacheManager.getDbHelper().closeDatabase(db);

		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(N) , reason" + e.getMessage(), e);
		} finally {
			// Closes the database again in case an exception happened before the close inside the
			// try.
			if (db != null) {
				try {
					CacheManager.getDbHelper().closeDatabase(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void addSyncInHistoryAndUploadAsync(final AccountInfo oldAccountInfo, final long logoutDateTime) {

		if (oldAccountInfo == null) {
			DCLogger.debug("Invoke addDCSyncInHistoryAndUploadAsync fail , reason oldAccountInfo is null");
			return;
		}

		try {
			// The serial executor runs sync tasks in the order they were submitted, so one
			// account's history is handled before the next.
			TaskExecutor.executeSerial(new SyncHistoryTask(oldAccountInfo, logoutDateTime));

		} catch (Throwable e) {
			DCLogger.debug("Invoke addDCSyncInHistoryAndUploadAsync error, reason:" + e.getMessage(), e);
		}

		DCLogger.debug("Invoke addDCSyncInHistoryAndUploadAsync finish");

	}

	public static void saveNoLoginEvent(CustomEvent event) {
		// Saved under a fixed placeholder account id, which is separate from
		// CacheManager.NO_LOGIN_ID used by fillCachedData.
		CacheManager.getInstance().saveDurationEvent("NoLoginAccoundId", event);
	}

	/**
	 * Pairs with saveEvent: the stored copy gives the start time and earlier attributes, and the
	 * stored entry is removed only after the merged event has been cached.
	 */
	public static void restoreEvent(String key, CustomEvent event) {
		String eventContentJson = PrefStore.getString(key, "");
		if (!TextUtils.isEmpty(eventContentJson)) {
			CustomEvent oldEvent = new CustomEvent();

			try {
				oldEvent.fromJson(new JsonWrapper(Codec.decode(eventContentJson)));

				if (oldEvent.startTime > 0) {
					// Example: stored start 1000 s and now 1060 s gives a duration of 60.
					event.duration = CommonUtils.getCurrentSeconds() - oldEvent.startTime;

					if (oldEvent.attributes != null || event.attributes != null) {
						// New attributes are added last, so on a shared key the new value replaces
						// the stored one.
						Map mergedAttr = new HashMap();

						if (oldEvent.attributes != null) {
							mergedAttr.putAll(oldEvent.attributes);
						}

						if (event.attributes != null) {
							mergedAttr.putAll(event.attributes);
						}

						event.attributes = mergedAttr;
					}

					event.startTime = oldEvent.startTime;
					event.endTime = CommonUtils.getCurrentSeconds();
				}

				// The event is cached even when the stored start time is not positive; it then has
				// no duration. cacheEvent drops it if no account is current.
				cacheEvent(event);
				
				// If decoding or caching throws, this line is skipped and the stored entry stays
				// for a later call.
				PrefStore.remove(key);
			} catch (Throwable e) {
				DCLogger.debug("Invoke CacheFactory.restoreEvent error, reason:" + e.getMessage(), e);
			}
		}
	}

	public static boolean uploadBeforeLogin(SQLiteDatabase db) {
		boolean result = false;
		try {

			// ignoreUpdatedInfo is true because a before-login report has no activation block. A
			// null current account throws in fillBaseInfo; the exception is caught, and false is
			// returned.
			result = doUploadReport(buildReport(AccountManager.getCurrentAccount(), lastUploadTime, db, false, true), db, true);
			if (result) {
				DCLogger.info("StatKit SDK upload data success!(BL)");
			} else {
				DCLogger.info("StatKit SDK upload data fail!(BL)");
			}
		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(BL) , reason:" + e.getMessage(), e);
		}

		return result;

	}

	/**
	 * Unlike resetTimers, this keeps sessionStartTime, so the session keeps its start.
	 */
	public static void resetSessionTimers() {
		lastUploadTime = System.currentTimeMillis();
		levelStartTime = System.currentTimeMillis();
		lastCheckTime = lastUploadTime;
	}

	public static void saveLevelSpent(int level) {
		String levelSpentKey = LEVEL_SPENT_TIME_PREFIX + level;
		long currentSavedMillis = PrefStore.getLong(levelSpentKey, 0l);
		// Same sum as getLevelSpentMillis, but written back. Calling it twice without resetting
		// levelStartTime adds the same run twice.
		long currentSpentMillis = System.currentTimeMillis() - levelStartTime;
		if (currentSpentMillis > 0) {
			currentSavedMillis += currentSpentMillis;
		}
		PrefStore.putLong(levelSpentKey, currentSavedMillis);
	}

	public final static void onLevelEnd() {
		// Updating lastCheckTime here delays the next reset by refreshTimersIfExpired.
		lastCheckTime = System.currentTimeMillis();
		if (AccountManager.getCurrentAccount() != null) {
			saveLevelSpent(AccountManager.getCurrentAccount().level);
		}
	}

	public static Context getContext() {
		return appContext;
	}

	public static int getLastUploadSeconds() {
		return (int) (lastUploadTime / 1000L);
	}

	/**
	 * Returns the session start as epoch seconds, not how long the session has lasted;
	 * fillBaseInfo reports it as SESSIONTIME.
	 */
	public static int getSessionSeconds() {
		return (int) (sessionStartTime / 1000L);
	}

	public static LinkedList hostList = new LinkedList();;
	private static final String DC_CURRENT_HOST = "DC_CURRENT_HOST";

	/**
	 * Rebuilds the list: the two built-in hosts first, then any hosts from the config parameter,
	 * in array order, skipping empty ones. A JSON error keeps whatever was added before it.
	 */
	public static void initHostList() {
		if (hostList != null) {
			hostList.clear();
		} else {
			hostList = new LinkedList();
		}

		hostList.add("sync.primary.example");
		hostList.add("sync.backup.example");

		String backHosts = null;
		try {
			backHosts = DCConfigParams.getParameterString("DESelf_Key_Hosts", "");

			DCLogger.debug("F:" + backHosts);
			if (!TextUtils.isEmpty(backHosts)) {
				JSONArray array = new JSONArray(backHosts);
				for (int i = 0; i < array.length(); i++) {
					String host = array.getString(i);
					if (!TextUtils.isEmpty(host)) {
						hostList.add(host);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String currentHost = "sync.primary.example";

	/**
	 * Restores the host chosen in an earlier run, or the primary host when none was stored.
	 */
	public static void loadCurrentHost() {
		currentHost = PrefStore.getGlobalString(DC_CURRENT_HOST, "sync.primary.example");
		DCLogger.debug("inovke initCurrentHost , current host =  " + currentHost);
	}

	public static int retryCount = 0;

	/**
	 * Moves to the next host in round-robin order. Example: with 3 hosts and the current one at
	 * index 2, index 3 is past the end, so it wraps to 0. An empty or unknown host resets to the
	 * primary; an empty list also rebuilds the list.
	 */
	public static void switchSyncHost() {
		if (TextUtils.isEmpty(currentHost)) {
			currentHost = "sync.primary.example";
		} else {
			int size = hostList.size();
			if (size == 0) {
				currentHost = "sync.primary.example";
				initHostList();
			} else {
				if (!hostList.contains(currentHost)) {
					currentHost = "sync.primary.example";
				} else {
					int index = hostList.indexOf(currentHost);
					if (index + 1 > size - 1) {
						index = 0;
					} else {
						index++;
					}
					String newHost = (String) hostList.get(index);
					DCLogger.debug("inovke switchSyncHost , switch host from " + currentHost + " to " + newHost);
					currentHost = newHost;
				}
			}
		}
	}

	/**
	 * Seconds since the last successful upload, or since class load when nothing has been uploaded
	 * yet.
	 */
	public static long getSecondsSinceUpload() {
		return CommonUtils.getCurrentSeconds() - lastUploadSecond;
	}

	/**
	 * Milliseconds; fillBaseInfo reports it only when it differs from this default.
	 */
	public static long uploadInterval = 1000 * 60;

	/**
	 * 补传数据
	 */
	public static void uploadHistoryData() {
		DCLogger.debug("Invoke CacheFactory.uploadHistoryData start [SH]");
		SQLiteDatabase db = null;
		try {

			db = CacheManager.getDbHelper().openDatabase();
			// Uses the stored application context, so initSdk must already have set it.
			CacheFactory.uploadCachedReports(db);
			CacheManager.getDbHelper().closeDatabase(db);

		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(SH) , reason:" + e.getMessage(), e);
		} finally {
			if (db != null) {
				try {
					CacheManager.getDbHelper().closeDatabase(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 补传数据
	 */
	public static void uploadHistoryAsync() {
		DCLogger.debug("Invoke CacheFactory.uploadHistoryDataAsync start [H]");

		try {
			// Runs on the general executor, so it may run at the same time as other upload tasks,
			// unlike the serial sync tasks.
			TaskExecutor.execute(new UploadHistoryTask());

		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(H) , reason" + e.getMessage(), e);
		}
	}

	/**
	 * 上传登录前数据
	 */
	public static void uploadBeforeLoginAsync() {

		DCLogger.debug("Invoke CacheFactory.uploadBeforeLoginEventAsync start [BL]");

		try {
			TaskExecutor.execute(new UploadBeforeLoginTask());

		} catch (Throwable e) {
			DCLogger.debug("StatKit SDK upload data error(BL) , reason" + e.getMessage(), e);
		}
	}

	/**
	 * 上报【极光推送】、【信鸽推证】响应的应事件
	 * <li>_DESelf_JPush_Registed
	 * <li>_DESelf_XinGe_Registed
	 */
	private static void reportPushRegistrations() {
		// Each stored record is split on "@@" and raised as an event only when it has exactly four
		// parts: uid, appid, token and registration time.
		String jPushRegisteInfo = PrefStore.getGlobalString("DC_JPush_Registed", "");
		if (!TextUtils.isEmpty(jPushRegisteInfo)) {
			String[] items = jPushRegisteInfo.split("@@");
			if (items.length == 4) {
				HashMap<String, String> attr = new HashMap<String, String>();
				attr.put("uid", items[0]);
				attr.put("appid", items[1]);
				attr.put("token", items[2]);
				attr.put("registeTime", items[3]);
				DCEvent.onEvent("_DESelf_JPush_Registed", attr);

			}

			// The record is removed even when malformed, so a bad record is not checked again on
			// the next start.
			PrefStore.removeGlobal("DC_JPush_Registed");
		}

		String xinGeRegisteInfo = PrefStore.getGlobalString("DC_XinGe_Registed", "");
		if (!TextUtils.isEmpty(xinGeRegisteInfo)) {
			String[] items = xinGeRegisteInfo.split("@@");
			if (items.length == 4) {
				HashMap<String, String> attr = new HashMap<String, String>();
				attr.put("uid", items[0]);
				attr.put("appid", items[1]);
				attr.put("token", items[2]);
				attr.put("registeTime", items[3]);
				DCEvent.onEvent("_DESelf_XinGe_Registed", attr);
			}
			// Handled the same way as the first record, under its own key and event name.
			PrefStore.removeGlobal("DC_XinGe_Registed");
		}
	}
}
