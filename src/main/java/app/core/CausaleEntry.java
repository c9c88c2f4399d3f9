/*
 * One key/value setting; AppConfig.getConfig scans these by exact key.
 */
package app.core;

public final class CausaleEntry {
	public final String key;
	public String value;

	public CausaleEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
