package app.core;

/**
 * Mutable holder; text starts null and both counters start at zero.
 */
public final class ImeiStock {
	public String text;
	public int index;
	public int count;
}
