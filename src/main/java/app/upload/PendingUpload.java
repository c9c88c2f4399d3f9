/*
 * payload is fixed at construction; sent starts false, and onSent only ever sets it to true.
 */
package app.upload;

/**
 * A write to send later: the address of the server call.
 */
public final class PendingUpload {
    public final String payload;
    public boolean sent;

    public PendingUpload(String payload) {
        this.payload = payload;
    }

    public final void onSent() {
        sent = true;
    }
}
