package app.core;

public final class Causale {
	public final String host;
	public final String path;
	public String city;
	public String street;
	public String country;
	public String zip;

	/**
	 * Only host and path are fixed; the address fields are filled later.
	 */
	public Causale(String listaRicettari, String slots) {
		this.host = listaRicettari;
		this.path = slots;
	}
}
