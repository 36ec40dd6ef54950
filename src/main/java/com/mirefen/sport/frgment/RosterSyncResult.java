/*
 * Carries a RosterSyncJob's message to the main looper, where run passes it to the job's finish.
 */
package com.mirefen.sport.frgment;

public final class RosterSyncResult implements Runnable {
    private RosterSyncJob job;
    private String message;

    public RosterSyncResult(RosterSyncJob job, String message) {
        this.job = job;
        this.message = message;
    }

    public void run() {
        job.finish(message);
    }
}
