package app.core;

import app.almelio.AppUtils;

public abstract class AppConfig {
	public static Sortable currentUser;
	public static final java.util.ArrayList configEntries = new java.util.ArrayList();
	public static final java.util.ArrayList pendingItems = new java.util.ArrayList();
	public static final java.util.ArrayList entries = new java.util.ArrayList();
	public static String message = "";
	public static boolean enabled;
	public static java.util.ArrayList filter = null;
	public static int level = 1;
	public static boolean loaded = false;
	public static final java.util.ArrayList<Sortable> procedures = new java.util.ArrayList<>();
	public static String wwwRoot = "";
	public static boolean isGwb;
	public static boolean reverseRotation;

	/**
	 * Returns the first entry whose key matches; with no match, the first default or else an empty
	 * string.
	 */
	public static String getConfig(String key, String... defaultValue) {
		java.util.Iterator it = entries.iterator();
		while (it.hasNext()) {
			CausaleEntry cfg = (CausaleEntry) it.next();
			if (cfg.key.equals(key)) {
				// G_SPEM skips normalization. For the MELMETRO CARICHI user, a value equal to the
				// first character of XSPUOVSP becomes the rest of XSPUOVSP, trimmed.
				if (key.equals("G_SPEM")) {
					String value = cfg.value;
					if (currentUser.getText().equals("MELMETRO CARICHI")) {
						String licence = AppConfig.getConfig("XSPUOVSP");
						String prefix = licence.substring(0, 1);
						if (value.equals(prefix)) {
							value = licence.substring(1).trim();
						}
					}
					return value;
				}
				return AppUtils.normalizeCode(cfg.value);
			}
		}
		return defaultValue.length > 0 ? defaultValue[0] : "";
	}

	public static String formatAmount(double value) {
		String format = "%.0f";
		try {
			// QTABASED sets the decimal count; 2 turns 3.14159 into "3.14". An unparsable value
			// keeps zero decimals.
			format = "%." + Integer.parseInt(getConfig("QTABASED")) + "f";
		} catch (Exception e) {
			// usa formato di default
		}
		return String.format(format, value).replace(',', '.');
	}

	public static boolean isKsnvEnabled() {
		return getConfig("G_KSNV").equals("1");
	}

	public static boolean isLicensed() {
		String settings = getConfig("XSPUOVSP");
		// True when the first character differs from the rest; an empty setting throws
		// StringIndexOutOfBoundsException.
		String part1 = settings.substring(0, 1);
		String part2 = settings.substring(1);
		return !part1.equals(part2);
	}

	public static String gwbCode = "";

	/** Set when the melmetro is saved as suspended (FlagSospeso=1); otherwise it is closed (2). */
	public static boolean flagSospeso;

	/** Selections confirmed by DialogClickHandler kind 1. */
	public static final java.util.ArrayList<app.model.SelectionItem> selections = new java.util.ArrayList<>();
}
