package app.core;

/**
 * Mutable pair of code and description, both null until set.
 */
public final class ImeiItem {
	public String code;
	public String description;
}
