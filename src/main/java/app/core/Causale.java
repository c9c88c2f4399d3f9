/*
 * Pairs a code and description fixed at construction with four unit-type and location-flag strings
 * assigned later.
 */
package app.core;

public final class Causale {
	public final String code;
	public final String description;
	public String tipoUnitaS;
	public String tipoUnitaD;
	public String sourceLocationFlag;
	public String destLocationFlag;

	public Causale(String listaRicettari, String slots) {
		this.code = listaRicettari;
		this.description = slots;
	}
}
