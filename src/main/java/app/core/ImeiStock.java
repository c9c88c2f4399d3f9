package app.core;

/**
 * Mutable holder; text starts null and both counters start at zero.
 */
public final class ImeiStock {
	/** mmrarticolo. */
	public String articleCode;
	/** CountImei: IMEIs read on the article. */
	public int readCount;
	/** mmrqtafstock: checked quantity, the IMEIs expected. */
	public int expectedCount;
}
