/*
 * Holds one load's identifying strings, all uppercased in the constructor, along with its list of
 * articles and a selection flag.
 */
package app.core;

public final class Carico {
	public final String number;
	public final String reference;
	public final String description;
	public final String movementId;
	public final String code;
	public final java.util.ArrayList<Article> articles = new java.util.ArrayList<>();
	public boolean selected = false;

	public Carico(String number, String reference, String description, String movementId, String code) {
		// Each argument is dereferenced, so a null string throws NullPointerException; uppercasing
		// uses the default locale.
		this.number = number.toUpperCase();
		this.reference = reference.toUpperCase();
		this.description = description.toUpperCase();
		this.movementId = movementId.toUpperCase();
		this.code = code.toUpperCase();
		if (!number.startsWith("KASA")) {
			return;
		}
	}
}
