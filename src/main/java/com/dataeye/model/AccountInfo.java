package com.dataeye.model;

/**
 * A game account as the statistics kit reports it.
 */
public class AccountInfo {
    public String accountId;
    public int accountType;
    public int gender;
    public int age;
    public String gameServer;
    public String roleId;
    public String roleName;
    public int level;
    /**
     * Seconds since the epoch, as CommonUtils.getCurrentSeconds gives.
     */
    public int loginTime;
    /**
     * False for the default account that AccountManager.init sets up.
     */
    public boolean loggedIn;
}
