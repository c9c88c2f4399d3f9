/*
 * Mutable pair linking a MessageBar target to a checked flag.
 */
package app.core;

import snackbar.MessageBar;

public final class Selection {
	public MessageBar target;
	public boolean checked;
}
