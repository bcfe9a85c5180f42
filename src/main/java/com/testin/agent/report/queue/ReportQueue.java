package com.testin.agent.report.queue;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The agent's reports (JSON texts) waiting for upload, oldest first.
 */
public final class ReportQueue extends ConcurrentLinkedQueue<String> {
    private static final ReportQueue mInstance = new ReportQueue();

    public static ReportQueue getInstance() {
        return mInstance;
    }

    /**
     * The queue is unbounded, so this never waits or refuses for lack of room; a null text throws
     * NullPointerException.
     */
    public void enqueue(String aJson) {
        add(aJson);
    }
}
