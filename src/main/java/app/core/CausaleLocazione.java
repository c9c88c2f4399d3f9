package app.core;

/**
 * Mutable contact and address holder; every field starts null.
 */
public final class CausaleLocazione {
	public String cityName;
	public String streetLine;
	public String state;
	public String postalCode;
	public String email;
	public String phone;
}
