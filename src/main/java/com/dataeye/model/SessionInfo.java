package com.dataeye.model;

/**
 * One play session of a report: its start (the last upload), its length in seconds, the level and whether the
 * account is new.
 */
public class SessionInfo {
    public int logoutTime;
    public int playTime;
    public int level;
    public boolean newUser;

    /**
     * Takes the fields in declaration order; playTime is in seconds, logoutTime is the session
     * start.
     */
    public SessionInfo(int aLogoutTime, int aPlayTime, int aLevel, boolean aNewUser) {
        logoutTime = aLogoutTime;
        playTime = aPlayTime;
        level = aLevel;
        newUser = aNewUser;
    }
}
