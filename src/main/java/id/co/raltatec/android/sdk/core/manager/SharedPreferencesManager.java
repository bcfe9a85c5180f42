/*
 * Persists the signed-in member, the last chosen game server, session tokens, rating and launch
 * state, and per-SKU purchase transaction records into one SharedPreferences file whose name and
 * keys are scoped by the product id read from the manifest. Callers obtain the single process-wide
 * instance through getInstance, which binds it to a Context and builds every key string before any
 * save or load method can be used. Those methods read mSharedPrefs and the key fields directly, so
 * they depend on that initialization having succeeded. Writes go through Editor.apply, and most
 * loaders return a fixed default when a key is absent.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.util.HashMap;

/**
 * Holder for every preference key and for the open preferences file; reached only through
 * getInstance because the constructor is private.
 */
public class SharedPreferencesManager {
    /**
     * Shared instance; set back to null whenever initialization fails, so the next getInstance
     * call builds and initializes a fresh one.
     */
    private static SharedPreferencesManager mInstance = null;
    private final static String KTag = "SharedPreferencesManager";
    /**
     * Base prefix; initL appends ".p" and the product id, so a product id of 7 gives a file named
     * "id.co.raltatec.android.sdk.shared_prefs.p7".
     */
    private final static String KName = "id.co.raltatec.android.sdk.shared_prefs";

    /**
     * Compared by reference in initL to decide whether the keys and the preferences file must be
     * rebuilt.
     */
    private Context mContext = null;
    private SharedPreferences mSharedPrefs = null;
    /**
     * Used both as the preferences file name and as the prefix of every key below.
     */
    private String mName = null;
    /**
     * These fields hold full key names, not stored values; initL fills each as mName plus a
     * suffix.
     */
    private String mLastUserId;
    private String mLastUsername;
    private String mLastFullname;
    private String mLastEmail;
    private String mLastServerId;
    private String mLastServerServerId;
    private String mLastServerNumber;
    private String mLastServerName;
    private String mLastServerUnderMaintenance;
    private String mLastServerAddress;
    private String mLastServerVersionCode;
    private String mMgToken;
    private String mLastActionId;
    private String mLastActionDetail;
    private String mIsVip;
    private String mIsTemporaryGuest;
    private String mPlayNowToken;
    private String mPlayNowIsTemporaryGuest;
    private String mIsLoginFromPlayNow;
    /**
     * Key templates that still hold a "%s" placeholder, filled with a SKU by the transaction
     * methods.
     */
    private String mLastGWTxn;
    private String mLastGWTxn_txnId;
    private String mLastGWTxn_token;
    private String mLoginSourceTag;
    private String mHasGivenRating;
    private String mLastRatingValue;
    private String mLastRatingApkVersionNumber;
    private String mLoginRatingCounter;
    private String mIsFirstOpenApps;
    private String mProfileImageUrl;

    private String mOpenAppsCount;
    /**
     * In-memory copy of the launch count, read from storage at most once per instance by
     * loadOpenCountApps.
     */
    private Integer openAppsCount;

    private String mAlreadyAskingForPermissions;

    private SharedPreferencesManager() {
    }

    /**
     * Rebuilds keys only when handed a different Context object, so repeated calls with the same
     * Context do nothing; it throws on a null Context or missing product id, and getInstance
     * catches both.
     */
    private void initL(Context aContext) {
        if (aContext == null) {
            /* We need strong context here, otherwise we bailout. */
            NLog.d(KTag, "Null context passed to preference manager.");
            throw new NullPointerException("Context is not ready.");
        }
        // Reference comparison, not equals, so two distinct Context objects for the same app still
        // trigger a rebuild.
        if (aContext != this.mContext) {
            this.mContext = aContext;
            // Without a product id there is no way to scope the file or the keys, so
            // initialization stops here.
            String productId = ManifestData.getProductId(this.mContext);
            if (productId == null) {
                throw new NullPointerException("Product ID is not specified.");
            }
            this.mName = String.format("%s.p%s", KName, productId);
            this.mLastUserId = String.format("%s.%s", this.mName, "last_id");
            this.mLastUsername = String.format("%s.%s", this.mName, "last_username");
            this.mLastFullname = String.format("%s.%s", this.mName, "last_fullname");
            this.mLastEmail = String.format("%s.%s", this.mName, "last_email");
            this.mLastServerId = String.format("%s.%s", this.mName, "last_server.id");
            this.mLastServerServerId = String.format("%s.%s", this.mName, "last_server.server_id");
            this.mLastServerNumber = String.format("%s.%s", this.mName, "last_server.number");
            this.mLastServerName = String.format("%s.%s", this.mName, "last_server.name");
            this.mLastServerUnderMaintenance = String.format("%s.%s", this.mName, "last_server.under_maintenance");
            this.mLastServerAddress = String.format("%s.%s", this.mName, "last_server.address");
            this.mLastServerVersionCode = String.format("%s.%s", this.mName, "last_server.version_code");
            this.mMgToken = String.format("%s.%s", this.mName, "mg_token");
            this.mLastActionId = String.format("%s.%s", this.mName, "last_action.id");
            this.mLastActionDetail = String.format("%s.%s", this.mName, "last_action.detail");
            this.mIsVip = String.format("%s.%s", this.mName, "is_vip");
            this.mIsTemporaryGuest = String.format("%s.%s", this.mName, "is_temporary_guest");
            this.mPlayNowToken = String.format("%s.%s", this.mName, "click_and_play_token");
            this.mPlayNowIsTemporaryGuest = String.format("%s.%s", this.mName, "click_and_play_is_temporary_guest");
            this.mIsLoginFromPlayNow = String.format("%s.%s", this.mName, "login_from_click_and_play");
            // The "%s" sits inside an argument, not the format string, so it survives this call;
            // the result ends in "last_google_wallet_txn.%s" and is formatted again later with the
            // SKU.
            this.mLastGWTxn = String.format("%s.%s", this.mName, "last_google_wallet_txn.%s");
            this.mLastGWTxn_txnId = String.format("%s.%s", this.mName, "last_google_wallet_txn.%s.txn_id");
            this.mLastGWTxn_token = String.format("%s.%s", this.mName, "last_google_wallet_txn.%s.token");
            this.mLoginSourceTag = String.format("%s.%s", this.mName, "last_login_source");
            this.mHasGivenRating = String.format("%s.%s", this.mName, "has_given_rating");
            this.mLastRatingValue = String.format("%s.%s", this.mName, "last_rating_value");
            this.mLastRatingApkVersionNumber = String.format("%s.%s", this.mName, "last_rating_apk_version");
            this.mLoginRatingCounter = String.format("%s.%s", this.mName, "login_rating_counter");
            this.mIsFirstOpenApps = String.format("%s.%s", this.mName, "is_first_open_apps");
            this.mProfileImageUrl = String.format("%s.%s", this.mName, "profile_image_url");
            this.mOpenAppsCount = String.format("%s.%s", this.mName, "is_open_apps_count");
            this.mAlreadyAskingForPermissions = String.format("%s.%s", this.mName, "already_asking_for_permissions");
            // Opened last, after every key exists, so the file and the keys always share the same
            // product prefix.
            this.mSharedPrefs = this.mContext.getSharedPreferences(this.mName, Context.MODE_PRIVATE);
        }
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * Creates instance of SharedPreferencesManager.
     *
     * @param aContext application context. can't be <code>null</code>.
     * @return <code>SharedPrefrencesManager</code> new instance if it is the first time
     * being instantiated, or this instantiated object. It will return <code>null</code> if object
     * failed to be instantiated.
     */
    public static SharedPreferencesManager getInstance(Context aContext) {
        // A null Context returns null at once and leaves any existing instance untouched.
        if (aContext != null) {
            if (SharedPreferencesManager.mInstance == null) {
                SharedPreferencesManager.mInstance = new SharedPreferencesManager();
                try {
                    SharedPreferencesManager.mInstance.initL(aContext);
                } catch (Exception e) {
                    NLog.e(KTag, "Failed to instantiate preference manager.", e);
                    // The half-built instance is discarded, so this call returns null and callers
                    // must check for it.
                    SharedPreferencesManager.mInstance = null;
                }
            } else {
                try {
                    SharedPreferencesManager.mInstance.initL(aContext);
                } catch (Exception e) {
                    NLog.e(KTag, "Failed to initialize preference manager.", e);
                    // A failed rebind also drops the previously working instance, so this call
                    // returns null.
                    SharedPreferencesManager.mInstance = null;
                }
            }
            return SharedPreferencesManager.mInstance;
        } else {
            return null;
        }
    }

    public void saveLastId(String aId) {
        // apply queues the write to disk without blocking; reads in the same process see the new
        // value immediately.
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mLastUserId, aId);
        editor.apply();
    }

    public String loadLastUserId() {
        String userId = null;
        try {
            // Returns "" when the key was never written; null comes back only if getString throws,
            // for example when the key holds a non-String value.
            userId = this.mSharedPrefs.getString(this.mLastUserId, "");
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return userId;
    }

    public void saveLastUsername(String aUsername) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mLastUsername, aUsername);
        editor.apply();
    }

    public String loadLastUsername() {
        String username = null;
        try {
            username = this.mSharedPrefs.getString(this.mLastUsername, "");
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return username;
    }

    public void saveLastFullname(String aFullname) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mLastFullname, aFullname);
        editor.apply();
    }

    public String loadLastFullname() {
        String fullname = null;
        try {
            fullname = this.mSharedPrefs.getString(this.mLastFullname, "");
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return fullname;
    }

    public void saveLastEmail(String aEmail) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mLastEmail, aEmail);
        editor.apply();
    }

    public String loadLastEmail() {
        String email = null;
        try {
            email = this.mSharedPrefs.getString(this.mLastEmail, "");
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return email;
    }

    /**
     * Writes the identity, token, VIP and guest flags, login source and image URL through one
     * editor so they are applied together; the id is stored as its decimal string and a null
     * member throws.
     */
    public void saveMember(SMember aMember) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mLastUserId, String.valueOf(aMember.getId()));
        editor.putString(this.mLastUsername, aMember.getUsername());
        editor.putString(this.mLastFullname, aMember.getFullname());
        editor.putString(this.mLastEmail, aMember.getEmail());
        editor.putString(this.mMgToken, aMember.getToken());
        editor.putBoolean(this.mIsVip, aMember.getIsVip());
        editor.putBoolean(this.mIsTemporaryGuest, aMember.getIsTemporaryGuest());
        editor.putString(this.mLoginSourceTag, aMember.getLoginSource());
        editor.putString(this.mProfileImageUrl, aMember.getImageUrl());
        editor.apply();
    }

    /**
     * Rebuilds a member from the fields written by saveMember and the separate save methods; the
     * ninth constructor argument is passed as the constant 0.
     */
    public SMember loadLastMember() {
        String userId = this.loadLastUserId(); // "" until a member was saved
        // An empty id becomes 0; a non-numeric string stored through saveLastId would make
        // Long.parseLong throw NumberFormatException here.
        return new SMember(userId == null || userId.isEmpty() ? 0 : Long.parseLong(userId),
                this.loadLastUsername(),
                this.loadLastFullname(),
                this.loadMgToken(),
                this.loadIsVip(),
                this.loadLastEmail(),
                this.loadIsTemporaryGuest(),
                this.loadLoginSource(),
                0,
                this.loadLastProfileImageUrl());
    }

    /**
     * A null server writes the sentinel values -1, "" and false, which loadLastServer reads back
     * as no server.
     */
    public void saveLastServer(SGameServer aServer) {
        if (aServer != null) {
            SharedPreferences.Editor editor = this.mSharedPrefs.edit();
            editor.putLong(this.mLastServerId, aServer.getId());
            editor.putLong(this.mLastServerServerId, aServer.getServerId());
            editor.putInt(this.mLastServerNumber, aServer.getNumber());
            editor.putString(this.mLastServerName, aServer.getName());
            editor.putBoolean(this.mLastServerUnderMaintenance, aServer.isUnderMaintenance());
            editor.putString(this.mLastServerAddress, aServer.getAddress());
            editor.putInt(this.mLastServerVersionCode, aServer.getVersionCode());
            editor.apply();
        } else {
            SharedPreferences.Editor editor = this.mSharedPrefs.edit();
            editor.putLong(this.mLastServerId, -1);
            editor.putLong(this.mLastServerServerId, -1);
            editor.putInt(this.mLastServerNumber, -1);
            editor.putString(this.mLastServerName, "");
            editor.putBoolean(this.mLastServerUnderMaintenance, false);
            editor.putString(this.mLastServerAddress, "");
            editor.putInt(this.mLastServerVersionCode, -1);
            editor.apply();
        }
    }

    /**
     * Reads the server_id field, not the id field, and turns it into text, so "-1" comes back when
     * nothing was saved.
     */
    public String loadLastServerId() {
        String serverId = null;
        try {
            serverId = String.valueOf(this.mSharedPrefs.getLong(this.mLastServerServerId, -1));
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return serverId;
    }

    public SGameServer loadLastServer() {
        SGameServer server = null;
        try {
            long id = this.mSharedPrefs.getLong(this.mLastServerId, -1);
            long serverId = this.mSharedPrefs.getLong(this.mLastServerServerId, -1);
            int number = this.mSharedPrefs.getInt(this.mLastServerNumber, -1);
            String name = this.mSharedPrefs.getString(this.mLastServerName, "");
            boolean underMaintenance = this.mSharedPrefs.getBoolean(this.mLastServerUnderMaintenance, false);
            String address = this.mSharedPrefs.getString(this.mLastServerAddress, "");
            int ver = this.mSharedPrefs.getInt(this.mLastServerVersionCode, -1);
            // An id of -1 marks no server, so a saved server whose own id is -1 also loads as
            // null.
            server = (id == -1)?null:new SGameServer(id, serverId, number, name,
                    underMaintenance, address, ver);
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return server;
    }

    public void saveMgToken(String aMgToken) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mMgToken, aMgToken);
        editor.apply();
    }

    /**
     * Clears the token, login source, server fields, and VIP and guest flags, but keeps id,
     * username, full name, email and image URL, so loadLastMember still returns those with an
     * empty token.
     */
    public void logoutUser() {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mMgToken, "");
        editor.putString(this.mLoginSourceTag, "");
        editor.putLong(this.mLastServerId, -1);
        editor.putLong(this.mLastServerServerId, -1);
        editor.putInt(this.mLastServerNumber, -1);
        editor.putString(this.mLastServerName, "");
        editor.putBoolean(this.mLastServerUnderMaintenance, false);
        editor.putString(this.mLastServerAddress, "");
        editor.putInt(this.mLastServerVersionCode, -1);
        editor.putBoolean(this.mIsVip, false);
        editor.putBoolean(this.mIsTemporaryGuest, false);
        editor.apply();
    }

    public void saveLoginSource(String loginSource) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mLoginSourceTag, loginSource);
        editor.apply();
    }

    public String loadLastProfileImageUrl() {
        String imageUrl = null;
        try {
            imageUrl = this.mSharedPrefs.getString(this.mProfileImageUrl, "");
        } catch (Exception e) {
            /* need to return null here */
        }
        return imageUrl;
    }

    public void saveLastProfileImageUrl(String aImageUrl) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mProfileImageUrl, aImageUrl);
        editor.apply();
    }

    public String loadLoginSource() {
        String loginSource = null;
        try {
            loginSource = this.mSharedPrefs.getString(this.mLoginSourceTag, "");
        } catch (Exception e) {
            /* need to return null here */
        }
        return loginSource;
    }

    public String loadMgToken() {
        String token = null;
        try {
            token = this.mSharedPrefs.getString(this.mMgToken, "");
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return token;
    }

    /**
     * Leaves the stored action detail as it was, so loadLastActionDetail may still return a value
     * from an earlier two-argument call.
     */
    public void saveLastAction(int aActionId) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putInt(this.mLastActionId, aActionId);
        editor.apply();
    }

    public void saveLastAction(int aActionId, int aActionDetail) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putInt(this.mLastActionId, aActionId);
        editor.putInt(this.mLastActionDetail, aActionDetail);
        editor.apply();
    }

    /**
     * Returns -1 both when no action was saved and when the read throws.
     */
    public Integer loadLastActionId() {
        Integer actionId;
        try {
            actionId = this.mSharedPrefs.getInt(this.mLastActionId, -1);
        } catch (Exception e) {
            actionId = -1; /* Do nothing but still returns -1. */
        }
        return actionId;
    }

    public Integer loadLastActionDetail() {
        Integer actionDetail;
        try {
            actionDetail = this.mSharedPrefs.getInt(this.mLastActionDetail, -1);
        } catch (Exception e) {
            actionDetail = -1; /* Do nothing but still returns -1. */
        }
        return actionDetail;
    }

    public void saveIsVip(boolean isVip) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mIsVip, isVip);
        editor.apply();
    }

    public boolean loadIsVip() {
        // Not wrapped in try, so a read failure reaches the caller here, unlike the string
        // loaders.
        return mSharedPrefs.getBoolean(this.mIsVip, false);
    }

    public void saveIsTemporaryGuest(boolean isTemporaryGuest) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mIsTemporaryGuest, isTemporaryGuest);
        editor.apply();
    }

    public boolean loadIsTemporaryGuest() {
        String username = this.loadLastUsername();
        String email = this.loadLastEmail();
        return this.mSharedPrefs.getBoolean(this.mIsTemporaryGuest, false) && email.equalsIgnoreCase(String.format("%s@%s.com", username, username));
    }

    public void savePlayNowToken(String aPlayNowToken) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(this.mPlayNowToken, aPlayNowToken);
        editor.apply();
    }

    /**
     * Returns "" when unset and null only when the read throws.
     */
    public String loadPlayNowToken() {
        String playNowToken = null;
        try {
            playNowToken = this.mSharedPrefs.getString(this.mPlayNowToken, "");
        } catch (Exception e) {
            /* Do nothing but still returns null. */
        }
        return playNowToken;
    }

    public boolean loadPlayNowIsTemporaryGuest() {
        return mSharedPrefs.getBoolean(this.mPlayNowIsTemporaryGuest, false);
    }

    public void savePlayNowIsTemporaryGuest(boolean isPlayNowTemporaryGuest) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mPlayNowIsTemporaryGuest, isPlayNowTemporaryGuest);
        editor.apply();
    }

    public void saveIsLoginFromPlayNow(boolean aIsLoginFromPlayNow) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mIsLoginFromPlayNow, aIsLoginFromPlayNow);
        editor.apply();
    }

    /**
     * Returns false both when unset and when the read throws.
     */
    public boolean loadIsLoginFromPlayNow() {
        boolean isLoginFromPlayNow = false;
        try {
            isLoginFromPlayNow = this.mSharedPrefs.getBoolean(this.mIsLoginFromPlayNow, false);
        } catch (Exception e) {
            /* Do nothing but still returns false. */
        }
        return isLoginFromPlayNow;
    }

    /**
     * Marks the rating as given, stores its value and the installed app's versionCode; if the
     * package lookup fails, the version is skipped but the flag and value are still applied.
     */
    public void saveRating(float rating) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mHasGivenRating, true);
        editor.putFloat(this.mLastRatingValue, rating);
        try {
            editor.putInt(
                    this.mLastRatingApkVersionNumber,
                    this.mContext
                            .getPackageManager()
                            .getPackageInfo(this.mContext.getPackageName(), 0)
                            .versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Sets only the flag, so loadLastRatingValue and loadLastRatingApkVersionCode keep returning
     * -1 unless saveRating ran earlier.
     */
    public void saveHasGiveRating() {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mHasGivenRating, true);
        editor.apply();
    }

    public boolean hasGivenRating() {
        boolean hasGiven = false;
        try {
            hasGiven = this.mSharedPrefs.getBoolean(this.mHasGivenRating, false);
        } catch (Exception e) {
            /* Do nothing but still returns false. This case should not be reach. */
        }
        return hasGiven;
    }

    public float loadLastRatingValue() {
        float ratingValue = -1;
        try {
            ratingValue = this.mSharedPrefs.getFloat(this.mLastRatingValue, -1);
        } catch (Exception e) {
            /* Do nothing but still returns -1. This case should not be reach. */
        }
        return ratingValue;
    }

    /**
     * Returns -1 when saveRating never stored a version, which covers both saveHasGiveRating-only
     * and package-lookup failure.
     */
    public int loadLastRatingApkVersionCode() {
        int apkVersionCode = -1;
        try {
            apkVersionCode = this.mSharedPrefs.getInt(this.mLastRatingApkVersionNumber, -1);
        } catch (Exception e) {
            /* Do nothing but still returns -1. This case should not be reach. */
        }
        return apkVersionCode;
    }

    /**
     * Returns 0 when unset; nothing here increments it, callers store the new value through
     * saveLoginRatingCounter.
     */
    public int loadLoginRatingCounter() {
        int counter = 0;
        try {
            counter = this.mSharedPrefs.getInt(this.mLoginRatingCounter, 0);
        } catch (Exception e) {
            /* Do nothing but still returns 0. */
        }
        return counter;
    }

    /**
     * The first call on an instance reads the stored count, writes count plus one and caches the
     * value read; later calls return the cache without writing. With 4 stored it returns 4 and
     * stores 5, and the next process returns 5.
     */
    public int loadOpenCountApps() {
        try {
            if (openAppsCount == null) {
                openAppsCount = this.mSharedPrefs.getInt(this.mOpenAppsCount, 0);
                // Open apps count inc
                SharedPreferences.Editor editor = this.mSharedPrefs.edit();
                // Increments from the value just read, so a fresh instance after a failed
                // getInstance counts one more launch.
                editor.putInt(this.mOpenAppsCount, openAppsCount + 1);
                editor.apply();
            }
        } catch (Exception e) {
            /* Do nothing but still returns the cached count. */
        }
        return openAppsCount;
    }

    public void saveAlreadyAskingForPermissions(boolean aState) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putBoolean(this.mAlreadyAskingForPermissions, aState);
        editor.apply();
    }

    public boolean isAlreadyAskingForPermissions() {
        boolean alreadyAsking = false;
        try {
            alreadyAsking = this.mSharedPrefs.getBoolean(this.mAlreadyAskingForPermissions, false);
        } catch (Exception e) {
            /* Do nothing but still returns false. */
        }
        return alreadyAsking;
    }

    /**
     * Reads the flag with default true, then writes false, so only the very first call ever
     * returns true; unlike the launch count nothing is cached, so a second call in the same launch
     * already returns false.
     */
    public boolean isFirstOpenApps() {
        boolean isFirstOpen = true;

        try {
            isFirstOpen = this.mSharedPrefs.getBoolean(this.mIsFirstOpenApps, true);
            SharedPreferences.Editor editor = this.mSharedPrefs.edit();
            editor.putBoolean(this.mIsFirstOpenApps, false);
            editor.apply();
        } catch (Exception e) {
            // On a read or write error the method reports a first open rather than hide it.
            isFirstOpen = true;
        }
        return isFirstOpen;
    }

    /**
     * Stores the given value as-is; callers decide when to raise or reset it.
     */
    public void saveLoginRatingCounter(int counter) {
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putInt(this.mLoginRatingCounter, counter);
        editor.apply();
    }



    /**
     * Keeps one record per SKU and overwrites any earlier one; for SKU "a1" the record sits under
     * "<prefix>.last_google_wallet_txn.a1", and its map keys are the full "...a1.txn_id" and
     * "...a1.token" strings.
     */
    public void saveLastGWTxn(String aSku, String aTxnId, String aGWToken) {
        String key = String.format(this.mLastGWTxn, aSku);
        String txnIdKey = String.format(this.mLastGWTxn_txnId, aSku);
        String gwTokenKey = String.format(this.mLastGWTxn_token, aSku);
        HashMap<String,String> map = new HashMap<>();
        map.put(txnIdKey, aTxnId);
        map.put(gwTokenKey, aGWToken);
        MapWrapper wrapper = new MapWrapper();
        wrapper.setMap(map);
        // The JSON shape is {"map":{...}} because Gson names the member after MapWrapper's field.
        String serializedMap = new Gson().toJson(wrapper);
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(key, serializedMap);
        editor.apply();
    }

    /**
     * Gson returns null for the empty string left by clearLastGWTxn or by a missing key, so the
     * map is null in both cases.
     */
    private HashMap<String, String> loadLastGWTxn(String aSku) {
        String key = String.format(this.mLastGWTxn, aSku);
        HashMap<String, String> map = null;
        Gson gson = new Gson();
        String lastTxnStr = this.mSharedPrefs.getString(key, "");
        // Malformed stored text is not caught here and propagates to the public loaders.
        MapWrapper wrapper = gson.fromJson(lastTxnStr, MapWrapper.class);
        map = (wrapper != null)?wrapper.getMap():null;
        return map;
    }

    /**
     * Writes "" instead of removing the key; loadLastGWTxn treats both alike and yields null.
     */
    public void clearLastGWTxn(String aSku) {
        String key = String.format(this.mLastGWTxn, aSku);
        SharedPreferences.Editor editor = this.mSharedPrefs.edit();
        editor.putString(key, "");
        editor.apply();
    }

    /**
     * Looks up the same full key string saveLastGWTxn put into the map, so the SKU must match
     * exactly; each call reparses the stored JSON.
     */
    public String loadLastGWTxnId(String aSku) {
        String key = String.format(this.mLastGWTxn_txnId, aSku);
        HashMap<String,String> map = this.loadLastGWTxn(aSku);
        return (map != null)?map.get(key):null;
    }

    /**
     * Returns null when no record exists or the record lacks a token entry.
     */
    public String loadLastGWToken(String aSku) {
        String key = String.format(this.mLastGWTxn_token, aSku);
        HashMap<String,String> map = this.loadLastGWTxn(aSku);
        return (map != null)?map.get(key):null;
    }

    /**
     * Gives Gson a named field to wrap the transaction map; renaming the map field would change
     * the JSON key and stop records already stored from loading.
     */
    public class MapWrapper {
        private HashMap<String, String> map;

        public HashMap<String, String> getMap() {
            return this.map;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }
    }
}
