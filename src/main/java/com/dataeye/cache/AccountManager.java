/*
 * Keeps the current account in memory, and the device id and activation times in the kit's
 * preferences, so PrefStore.init must run before any of the preference calls. The device id sits
 * in the global set, shared by every app embedding the kit; activation times sit in the per-app
 * set.
 */
package com.dataeye.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.model.AccountInfo;

import java.util.UUID;

/**
 * The kit's current account (the default account until the game logs one in), the device id, and whether the
 * device and each account have been activated (reported once) for this app.
 */
public class AccountManager {
    public static final String DEFAULT_ACCOUNT_ID = "_DESelf_DEFAULT_ACCOUNTID";
    private static final String KDeviceIdKey = "DC_DEVICE_ID";
    private static final String KDeviceActivateKey = "DC_DEVICE_ACTIVATE_TIME";
    private static final String KAccountActivatePrefix = "DC_ACCOUNT_ACTIVATE_TIME_";

    public static String accountActivateInfo = "";
    private static AccountInfo mCurrentAccount;

    public static void init(Context aContext) {
        // Replaces any current account with a fresh default one; loggedIn stays false, so DCEvent
        // keeps its events as no-login events.
        AccountInfo account = new AccountInfo();
        account.accountId = DEFAULT_ACCOUNT_ID;
        account.loginTime = CommonUtils.getCurrentSeconds();
        mCurrentAccount = account;
    }

    public static AccountInfo getCurrentAccount() {
        return mCurrentAccount;
    }

    public static String getCurrentAccountId() {
        return mCurrentAccount == null ? null : mCurrentAccount.accountId;
    }

    public static synchronized String getDeviceId() {
        String deviceId = PrefStore.getGlobalString(KDeviceIdKey, "");
        // Synchronized so two first calls cannot each create and store a different random id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PrefStore.putGlobalString(KDeviceIdKey, deviceId);
        }
        return deviceId;
    }

    public static boolean isDeviceActivated() {
        // Activated means a stored time above 0; the default 0 means it was never reported.
        return PrefStore.getLong(KDeviceActivateKey, 0) > 0;
    }

    public static void setDeviceActivateTime(int aSeconds) {
        PrefStore.putLong(KDeviceActivateKey, aSeconds);
    }

    public static boolean isAccountActivated(AccountInfo aAccount) {
        return PrefStore.getLong(KAccountActivatePrefix + aAccount.accountId, 0) > 0;
    }

    public static void setAccountActivateTime(int aSeconds) {
        PrefStore.putLong(KAccountActivatePrefix + getCurrentAccountId(), aSeconds);
    }
}
