/*
 * Static store shared by the delivery screens. parseMovement turns one JSON object into a
 * Movement, and the helper methods scan the shared movements list, treating each Movement's
 * selected flag as the selection. Callers change the lists and flags directly, so every reader
 * sees the same state.
 */
package app.delivery;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MovementRegistry {

    /**
     * Listeners clear this list and flip its flags in place, then notify the adapter themselves.
     */
    public static final ArrayList<Movement> movements = new ArrayList<>();

    public static final ArrayList<SegnalazioneEntry> deliveryMovements = new ArrayList<>();

    public static final ArrayList<ItemPair> selectedMovements = new ArrayList<>();

    /**
     * Intent extra key under which the selected ids are passed to SegnalaActivity.
     */
    public static final String movementListExtra = "ListaMov";

    /**
     * Returns the state field, not the id, of the first selected movement in list order, or an
     * empty string when none is selected.
     */
    public static String getSelectedId() {
        Iterator<Movement> iterator = movements.iterator();
        while (iterator.hasNext()) {
            Movement next = iterator.next();
            if (next.selected) {
                return next.state;
            }
        }
        return "";
    }

    /**
     * Every getString throws JSONException if its key is missing, so cldNote and cldFrazione must
     * be present even though their values are dropped. Each new movement starts with holder 3 and
     * both flags cleared.
     */
    public static Movement parseMovement(JSONObject jSONObject) throws JSONException {
        Movement movement = new Movement();
        movement.holder = 3;
        movement.id = jSONObject.getString("mmtMovId");
        movement.clientName = jSONObject.getString("claRagSoc1");
        movement.company = jSONObject.getString("cldRagSoc1");
        movement.address = jSONObject.getString("cldIndirizzo");
        movement.postalCode = jSONObject.getString("cldCap");
        movement.city = jSONObject.getString("cldLocalita");
        movement.province = jSONObject.getString("cldProvincia");
        movement.phone = jSONObject.getString("cldNTelefono");
        jSONObject.getString("cldNote");
        movement.mobile = jSONObject.getString("cldNCellulare");
        jSONObject.getString("cldFrazione");
        movement.reference = jSONObject.getString("mmtRifDoc");
        movement.number = jSONObject.getString("mmtNMov");
        movement.causale = jSONObject.getString("mmtCausale");
        movement.date = jSONObject.getString("mmtDataRifDoc");
        movement.state = jSONObject.getString("spvFStato");
        movement.note = jSONObject.getString("Messaggio");
        movement.extraInfo = jSONObject.getString("OrarioCons");
        movement.contextSelected = false;
        movement.selected = false;
        return movement;
    }

    public static Movement getSelected() {
        Iterator<Movement> iterator = movements.iterator();
        while (iterator.hasNext()) {
            Movement next = iterator.next();
            if (next.selected) {
                return next;
            }
        }
        return null;
    }

    public static int countSelected() {
        int i = 0;
        Iterator<Movement> iterator = movements.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().selected) {
                i++;
            }
        }
        return i;
    }
}
