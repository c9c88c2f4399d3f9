/*
 * Holds one of three payloads in shared generic fields, told apart by mode: a body with headers
 * (mode 1), a string with an entry (mode 2), or a square matrix of boolean cells (mode 3). For a
 * matrix, the constructor checks the side. parseFormatInfo and parseVersionInfo then read cells
 * one at a time through appendMaskBit and cache their results in target and extra, and removeMask
 * uses the cached format to call a on chosen cells. reopenFlag turns every read into a read of the
 * transposed cell, so it affects both parsers.
 */
package libinternals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

class MelmetroSearchHandler_volley_zxing {
	/**
	 * The headers are copied into an unmodifiable list of pairs, in the map's iteration order. A
	 * null map leaves target null, and an empty map gives an empty list.
	 */
	public MelmetroSearchHandler(byte[] rawData, Map headerMap) {
		this.mode = 1;
		this.payload = rawData;
		this.extra = headerMap;
		List headers = null;
		if (headerMap != null) {
			if (headerMap.isEmpty()) {
				headers = Collections.emptyList();
			} else {
				headers = new ArrayList(headerMap.size());
				Set entries = headerMap.entrySet();
				Iterator iterator = entries.iterator();

				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					u0.f_2 pair = new u0.f_2((String) entry.getKey(), (String) entry.getValue());
					headers.add(pair);
				}
			}
		}

		if (headers != null) {
			headers = Collections.unmodifiableList(headers);
		}

		this.target = headers;
		this.reopenFlag = false;
	}

	/**
	 * This shifts bit left and appends the module at (i, j), or at (j, i) when reopenFlag is set.
	 * For example, 0b101 followed by a set module gives 0b1011, so reading order sets each bit's
	 * weight.
	 */
	public int appendMaskBit(int i, int j, int bit) {
		boolean isChecked = this.reopenFlag;

		d1.b_2 target = (d1.b_2) this.payload;
		boolean newBit;

		if (isChecked) {
			newBit = target.b(j, i);
		} else {
			newBit = target.b(i, j);
		}

		// Shifting first puts the newest cell in bit 0, so the first cell read ends up as the top
		// bit.
		bit <<= 1;
		if (newBit) {
			bit |= 1;
		}

		return bit;
	}

	/**
	 * The result is cached in target. The first copy takes 6 + 3 + 6 = 15 reads and the second 7 +
	 * 8 = 15. If decoding fails, both values are XORed with 21522 and retried before it throws.
	 */
	public v1.c_2 parseFormatInfo() {
		try {
			v1.c_2 formatInfo = (v1.c_2) this.target;
			if (formatInfo != null) {
				return formatInfo;
			}

			int formatInfoBits1 = 0;

			// The first copy starts down column 8, reading (0,8) to (5,8), so (0,8) lands in bit
			// 14 of the 15.
			for (int i = 0; i < 6; i++) {
				formatInfoBits1 = this.appendMaskBit(i, 8, formatInfoBits1);
			}

			// The innermost call runs first: (7,8), then (8,8), then (8,7), skipping index 6 on
			// both axes.
			formatInfoBits1 = this.appendMaskBit(8, 7, this.appendMaskBit(8, 8, this.appendMaskBit(7, 8, formatInfoBits1)));

			int j;
			for (j = 5; j >= 0; j--) {
				formatInfoBits1 = this.appendMaskBit(8, j, formatInfoBits1);
			}

			// payload's b is the side length. The second copy reads row 8 from b-1 down to b-7,
			// then column 8 from b-8 up to b-1.
			j = ((d1.b_2) this.payload).b;
			int formatInfoBits2 = 0;
			int jMin = j - 7;

			// With side 21 this reads (8,20) down to (8,14), then (13,8) up to (20,8).
			for (int k = j - 1; k >= jMin; k--) {
				formatInfoBits2 = this.appendMaskBit(8, k, formatInfoBits2);
			}

			for (int k = j - 8; k < j; k++) {
				formatInfoBits2 = this.appendMaskBit(k, 8, formatInfoBits2);
			}

			formatInfo = v1.c_2.a(formatInfoBits1, formatInfoBits2);
			if (formatInfo == null) {
				formatInfo = v1.c_2.a(formatInfoBits1 ^ 21522, formatInfoBits2 ^ 21522);
			}

			// This is stored even when it is null, so a later call finds no cache and reads the
			// matrix again.
			this.target = formatInfo;
			if (formatInfo != null) {
				return formatInfo;
			} else {
				throw X0.e.a();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * The result is cached in extra. A side of d gives (d-17)/4, so 25 gives 2, and values up to 6
	 * are returned without reading any bits. Otherwise an 18-bit block is read, and it is accepted
	 * only if a*4+17 equals the side. If not, the transposed block is tried.
	 */
	public v1.f_2 parseVersionInfo() {
		try {
			v1.f_2 dimension = (v1.f_2) this.extra;
			if (dimension != null) {
				return dimension;
			}

			int dimensionBits1 = ((d1.b_2) this.payload).b;
			int provisionalVersion = (dimensionBits1 - 17) / 4;
			// The boundary is side 41, where (41-17)/4 = 6 returns directly; side 45 gives 7 and
			// reads the block.
			if (provisionalVersion <= 6) {
				// This early return leaves extra unset, so only versions decoded from cells are
				// cached.
				return v1.f_2.c(provisionalVersion);
			}

			int dimensionBits2 = dimensionBits1 - 11;
			int j;
			int dimensionBits3 = 0;

			for (int datasetSize = 5; datasetSize >= 0; datasetSize--) {
				// For side 45, j runs 36, 35, 34 for each datasetSize from 5 down to 0, giving 6 ×
				// 3 = 18 reads.
				for (j = dimensionBits1 - 9; j >= dimensionBits2; j--) {
					dimensionBits3 = this.appendMaskBit(j, datasetSize, dimensionBits3);
				}
			}

			v1.f_2 version = v1.f_2.b(dimensionBits3);
			// Version 7, for example, passes only on a side of 7*4+17 = 45.
			if (version != null && version.a * 4 + 17 == dimensionBits1) {
				this.extra = version;
				return version;
			} else {
				dimensionBits3 = 0;

				// The second pass swaps the coordinates, so rows and columns trade roles over the
				// same 18 cells.
				for (j = 5; j >= 0; j--) {
					for (int threshold = dimensionBits1 - 9; threshold >= dimensionBits2; threshold--) {
						dimensionBits3 = this.appendMaskBit(j, threshold, dimensionBits3);
					}
				}

				v1.f_2 dataset2 = v1.f_2.b(dimensionBits3);
				if (dataset2 != null && dataset2.a * 4 + 17 == dimensionBits1) {
					this.extra = dataset2;
					return dataset2;
				} else {
					throw X0.e.a();
				}
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * This does nothing until target holds the parsed format. It then calls maskedBits.a(i, j) on
	 * every cell that v1.b_2.a selects for that format's index.
	 */
	public void removeMask() {
		if ((v1.c_2) this.target == null) {
			return;
		}

		int dimensionMask = v.e.e(8)[((v1.c_2) this.target).b];
		d1.b_2 maskedBits = (d1.b_2) this.payload;

		// v1.b_2.a receives (j, i) while a receives (i, j), so the coordinate order differs
		// between the two calls.
		for (int j = 0; j < maskedBits.b; j++) {
			for (int i = 0; i < maskedBits.b; i++) {
				if (v1.b_2.a(dimensionMask, j, i)) {
					maskedBits.a(i, j);
				}
			}
		}
	}

	/**
	 * Headers go into a case-insensitive map, so a later duplicate name overwrites an earlier one.
	 * statusCode and expiryTime are not stored.
	 */
	public MelmetroSearchHandler(int statusCode, byte[] rawData, boolean isResponse, long expiryTime, List headerList) {
		this.mode = 1;
		Map headerMap;
		Iterator iterator;

		// A null list gives a null map and a null target, keeping absent headers distinct from an
		// empty set.
		if (headerList == null) {
			headerMap = null;
		} else if (headerList.isEmpty()) {
			headerMap = Collections.emptyMap();
		} else {
			// For "Content-Type" then "content-type", one entry remains, keyed by the first name
			// and holding the second value.
			headerMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
			iterator = headerList.iterator();

			while (iterator.hasNext()) {
				u0.f_2 pair = (u0.f_2) iterator.next();
				headerMap.put(pair.a, pair.b);
			}
		}

		this.payload = rawData;
		this.extra = headerMap;

		if (headerList != null) {
			// target keeps the list's order and its duplicates even where the map has merged them.
			headerList = Collections.unmodifiableList(headerList);
		}

		this.target = headerList;
		this.reopenFlag = isResponse;
	}

	public MelmetroSearchHandler(String result, u0.b_2 entry) {
		this.mode = 2;
		this.reopenFlag = false;

		this.payload = result;
		this.extra = entry;
		this.target = null;
	}

	/**
	 * Only a side of at least 21 with side mod 4 equal to 1 is accepted. So 21 and 25 pass, while
	 * 23 throws.
	 */
	public MelmetroSearchHandler(d1.b_2 matrix) {
		this.mode = 3;

		try {
			int i = matrix.b;
			if (i < 21 || (i & 3) != 1) {
				throw X0.e.a();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}

		this.payload = matrix;
	}

}
