/*
 * Immutable pairing of a PendingUpload with a flag saying whether a failed attempt should be
 * retried; both fields are final.
 */
package app.common;

import app.upload.PendingUpload;

/**
 * One write waiting in AppUtils.pendingQueue for the background loop.
 */
public final class PendingEntry {
    public final PendingUpload upload;
    public final boolean retryOnFailure;

    public PendingEntry(PendingUpload upload, boolean retryOnFailure) {
        this.upload = upload;
        this.retryOnFailure = retryOnFailure;
    }
}
