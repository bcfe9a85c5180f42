package com.testin.agent.core;

import android.content.Context;

import java.util.List;

/**
 * The performance agent's shared settings: the game (the library's caller) sets them, the agent reads them.
 */
public final class AgentConfig {
    /** The application context the agent reads device facts through. */
    public static Context context;
    /** The game's app key and channel. */
    public static Config config;
    /** The System.nanoTime() that trace times are taken against. */
    public static long nanoTimeBase = System.nanoTime();
    /** Gives the thread activity records of a trace taken at a time. */
    public static Collector tacCollector;
    /** Gives the interface activity records of a trace taken at a time. */
    public static Collector iacCollector;

    /** The game's identity as the agent reports it. */
    public interface Config {
        /**
         * The app key and channel the agent attaches to what it reports.
         */
        String getAppKey();

        String getAppChannel();
    }

    /** Collects the records that belong to a trace taken at the given nanosecond time. */
    public interface Collector {
        /**
         * aTime is a System.nanoTime() value, on the same scale as nanoTimeBase. The returned list
         * is raw.
         */
        List collect(long aTime);
    }
}
