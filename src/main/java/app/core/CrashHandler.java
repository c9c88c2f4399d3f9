/*
 * Handles uncaught exceptions: on the first crash only, it logs the error and starts
 * ReportActivity with the throwable as an extra, then kills the process whatever happened.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.melraren.oasispunta.Generic.ReportActivity;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The flag is set before reporting, so a later crash, including one raised while
			// reporting, goes straight to the kill.
			if (!AppGlobals.reportingCrash) {
				AppGlobals.reportingCrash = true;
				Log.e("a", "FATAL EXCEPTION: " + thread.getName(), ex);
				Context ctx = AppGlobals.context;
				int i = ReportActivity.status;
				ctx.startActivity(new Intent(ctx.getApplicationContext(), ReportActivity.class).addFlags(268435456)
						.putExtra("extraThrowable", ex).putExtra("extraScreenshot", (String) null));
			}
		} catch (Throwable t) {
			// Logging is guarded too, so nothing thrown here escapes before the finally block.
			try {
				Log.e("a", "Error reporting crash", t);
			} catch (Throwable t2) {
			}
		} finally {
			// Runs on every path, so the process does not continue after an uncaught exception.
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}
}
