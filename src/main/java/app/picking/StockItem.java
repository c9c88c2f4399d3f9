/*
 * Holds one article row of a picking list: identifying strings, seven notes, totals and a check
 * flag. The constructor copies its arguments into final fields, except that the weight and volume
 * arguments fill totalWeight and totalVolume. The mutable weight field takes the weight argument
 * only when weightText is non-empty, otherwise it stays 0.0; grossWeight, netWeight and the source
 * fields are left null for later assignment.
 */
package app.picking;

import android.text.TextUtils;

import java.util.ArrayList;

public final class StockItem {
    /**
     * Starts unchecked for every new item.
     */
    public boolean checked = false;
    public final Double quantity;
    public double weight = 0.0,  volume = 0;
    /**
     * Raw list that starts empty; the constructor adds nothing to it.
     */
    public final ArrayList rows = new ArrayList<>();
    public Double grossWeight, netWeight;
    public final int rowId;
    /** Source of the check row, copied onto the article searched from it (not sent by VisSpunte). */
    public String sourceCode, sourceName, sourceRef, sourceNote;

    public final String idMov, clientCode, clientName, address, barcode, description, note1, note2, note3, note4, note5, note6, note7, unit;
    public final Double totalWeight, totalVolume, pieces, total;


    public StockItem(String idMov,
            String clientCode,
            String clientName,
            String address,
            double weight,
            double volume,
            String barcode,
            String description,
            double pieces,
            Double quantity,
            int rowId,
            String unit,
            Double total,
            String note1,
            String note2,
            String note3,
            String note4,
            String weightText,
            String note5,
            String note6,
            String note7) {

        this.idMov = idMov;
        this.clientCode = clientCode;
        this.clientName = clientName;
        this.address = address;
        this.totalWeight = weight;
        this.totalVolume = volume;
        this.barcode = barcode;
        this.description = description;
        this.pieces = pieces;
        this.quantity = quantity;
        this.rowId = rowId;
        this.unit = unit;
        this.total = total;
        this.note1 = note1;
        this.note2 = note2;
        this.note3 = note3;
        this.note4 = note4;
        this.note5 = note5;
        this.note6 = note6;
        this.note7 = note7;
        // TextUtils.isEmpty treats null and "" alike: weight 2.5 with weightText "" leaves weight
        // at 0.0 while totalWeight is 2.5.
        if (!TextUtils.isEmpty(weightText)) {
            this.weight = weight;
        }
    }


}
