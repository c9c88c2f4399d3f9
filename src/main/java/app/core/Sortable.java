/*
 * Immutable text wrapper whose getText turns null or empty text into an empty string, so callers
 * can call equals on the result.
 */
package app.core;

import android.text.TextUtils;

public final class Sortable {
	public final String text;

	public final String getText() {
		String token = this.text;
		return TextUtils.isEmpty(token) ? "" : token;
	}

	public Sortable(String text) {
		this.text = text;
	}
}
