package app.core;

import java.io.Serializable;

public final class Article implements Serializable {
	public final String code;
	public final String longCode;
	public final String description;
	public final String commercialCode;
	public final String mchDescription;
	public String groupId;
	public final String groupCode;
	public final String rowId;
	public String rowNumber;
	public final String route;
	public double latitude;
	public double longitude;
	public double amount;
	public int status;
	public String comment;
	public double total;
	public double done;
	public int imeiStatus;
	public int imeiMode;
	public boolean dirty = false;

	public Article(double total, double done, String code, String longCode, String description, String commercialCode,
			String mchDescription, String groupId, String groupCode, String rowId, int imeiStatus, int imeiMode, String rowNumber,
			String route) {
		this.code = code;
		this.longCode = longCode;
		this.description = description;
		this.commercialCode = commercialCode;
		this.mchDescription = mchDescription;
		this.groupId = groupId;
		this.groupCode = groupCode;
		this.total = total;
		this.done = done;
		this.rowId = rowId;
		this.imeiStatus = imeiStatus;
		this.imeiMode = imeiMode;
		this.rowNumber = rowNumber;
		this.route = route;
		// comment starts as an empty string, while latitude, longitude, amount and status stay
		// zero until set.
		this.comment = "";
	}

	/**
	 * True only when imeiStatus and imeiMode are each 1 or 3; any other value, including 0, makes the
	 * article invalid.
	 */
	public final boolean isValid() {
		return (imeiStatus == 1 || imeiStatus == 3) && (imeiMode == 1 || imeiMode == 3);
	}

	/** GiacMag and DispMag of the article's warehouse, shown by the check panel. */
	public double ordered;
	public double remaining;
	/** UnitaImballo: checked quantities must be a multiple of it; the step buttons move by it. */
	public double packSize;
	/** CANTIERI: RAEE type of the row (its RAEE flag, "1" = type required, is route: pvrArticoloPrincipale). */
	public String raeeType = "";
	public int scanCount;
	/** DA BACKORDER: IMEIs read on the row (NroImei). */
	public int nroImei;

	/** True when IMEIs are mandatory on entry (imeiStatus 1 or 3). */
	public final boolean hasImei() {
		return imeiStatus == 1 || imeiStatus == 3;
	}

	/** The shelf list of the row is open on the summary page (ItemClickListener2 1). */
	public boolean expanded;
}
