package com.dataeye.model;

/**
 * The first-time facts a report carries: when the device and the account were activated, and the login time.
 */
public class ActivationInfo {
    public int deviceActivateTime;
    public int accountActivateTime;
    public String accountActivateInfo;
    public int loginTime;
}
