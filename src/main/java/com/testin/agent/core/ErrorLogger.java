/*
 * Sends every caught agent error to NLog at error level, tagged with this class's simple name and
 * a fixed message.
 */
package com.testin.agent.core;

import id.co.raltatec.android.common.NLog;

/**
 * Logs the agent's caught errors.
 */
public final class ErrorLogger {
    private static final String KTag = ErrorLogger.class.getSimpleName();

    public static void log(Throwable aError) {
        NLog.e(KTag, "Agent error.", aError);
    }
}
