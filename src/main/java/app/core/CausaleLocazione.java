/*
 * Plain mutable record of six string fields with no behaviour.
 */
package app.core;

public final class CausaleLocazione {
	public String code;
	public String description;
	public String customView;
	public String flagSospeso;
	public String codice;
	public String partyType;
}
