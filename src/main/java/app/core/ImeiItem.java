/*
 * Mutable pair of a record id and its IMEI string.
 */
package app.core;

public final class ImeiItem {
	/** mmmId. */
	public String id;
	/** mmmImei. */
	public String imei;
}
