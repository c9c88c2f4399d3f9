/*
 * Runs one of three jobs chosen by type. Type 0 closes the current activity with result 21. Type 2
 * loops forever sending the pending uploads, one per requestTimeout pause. Any other type loops
 * forever requesting GetTime every ten minutes. Types other than 0 never return normally, so they
 * occupy the whole thread that runs them.
 */
package app.melmetro;

import requests.JsonRequest;
import android.os.SystemClock;

import app.common.PendingEntry;
import app.handlers.TimeCallback;
import app.almelio.AppUtils;
import app.upload.PendingUpload;

public final class MelmetroBackgroundTask implements Runnable {
    public final int type;

    public MelmetroBackgroundTask(int i ) {
        this.type = i;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // The result is set before finish so the calling activity receives 21.
                AppUtils.currentActivity.setResult(21);

                AppUtils.currentActivity.finish();
                break;
            case 2:
                // drains the pending queue forever, one entry per poll interval
                while (true) {
                    // Only the head entry is sent on each pass. For example, three queued entries
                    // take about three requestTimeout pauses to drain.
                    if (AppUtils.pendingQueue.size() > 0) {
                        PendingUpload upload = AppUtils.pendingQueue.get(0).upload;
                        try {
                            boolean retry = AppUtils.pendingQueue.get(0).retryOnFailure;
                            AppUtils.sendPending(upload.payload, retry);
                            // onSent runs only when sendPending returned without throwing.
                            upload.onSent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The head entry is removed whether or not sending succeeded, so this loop
                        // never sends the same entry twice.
                        AppUtils.pendingQueue.remove(0);
                    }
                    SystemClock.sleep(AppUtils.requestTimeout);
                }
            default:
                try {
                    while (true) {
                        // 1000 * 60 * 10 = 600000 ms, which is ten minutes. The first GetTime
                        // request goes out only after the first full wait.
                        Thread.sleep(1000 * 60 * 10);
                        // When there is no current activity, that interval passes without a
                        // request.
                        if (AppUtils.currentActivity != null) {
                            String urlLocale = AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroPrelievo.svc/GetTime?");
                            JsonRequest appTimeRequest = new JsonRequest(urlLocale, new TimeCallback(16), new TimeCallback(17));
                            appTimeRequest.retryPolicy = AppUtils.retryPolicy;
                            AppUtils.enqueue(appTimeRequest, AppUtils.currentActivity);
                        }
                    }
                } catch (Exception e) {
                    // An interrupt during sleep, or any other exception, ends the timer loop for
                    // good.
                    e.printStackTrace();

                }
        }
    }
}
