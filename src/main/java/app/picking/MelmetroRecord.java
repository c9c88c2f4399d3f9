/*
 * Serializable holder for one named quantity and a done flag; the constructor boxes the quantity
 * and replaces the field defaults.
 */
package app.picking;

import java.io.Serializable;

public final class MelmetroRecord implements Serializable {
    public String name = "";
    public Double quantity = Double.valueOf(0.0d);
    public boolean done = false;

    public MelmetroRecord(String name, double quantity, boolean done) {
        this.name = name;
        this.quantity = Double.valueOf(quantity);
        this.done = done;
    }
}
