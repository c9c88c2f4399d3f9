package app.core;

import java.io.Serializable;

public final class Article implements Serializable {
	public final String code;
	public final String customerName;
	public final String notes;
	public final String zone;
	public final String address;
	public String orderRef;
	public final String remark;
	public final String type;
	public final String region;
	public final String route;
	public double latitude;
	public double longitude;
	public double amount;
	public int status;
	public String comment;
	public double volumeM3;
	public double weightKg;
	public int stage;
	public int kind;
	public boolean dirty = false;

	public Article(double volumeM3, double weightKg, String code, String customerName, String notes, String zone,
			String address, String orderRef, String remark, String type, int stage, int kind, String region,
			String route) {
		this.code = code;
		this.customerName = customerName;
		this.notes = notes;
		this.zone = zone;
		this.address = address;
		this.orderRef = orderRef;
		this.remark = remark;
		this.volumeM3 = volumeM3;
		this.weightKg = weightKg;
		this.type = type;
		this.stage = stage;
		this.kind = kind;
		this.region = region;
		this.route = route;
		// comment starts as an empty string, while latitude, longitude, amount and status stay
		// zero until set.
		this.comment = "";
	}

	/**
	 * True only when stage and kind are each 1 or 3; any other value, including 0, makes the
	 * article invalid.
	 */
	public final boolean isValid() {
		return (stage == 1 || stage == 3) && (kind == 1 || kind == 3);
	}
}
