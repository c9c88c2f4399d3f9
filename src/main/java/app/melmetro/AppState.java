/*
 * Keeps process-wide mutable state in static fields shared by the screens of this package: raw
 * item lists, a key/value settings list, the selected and chosen CaricoItem lists, printer names,
 * a display mode and session objects. Settings are read and upserted by linear scans on key. The
 * chosen items' ids are joined into pipe- or comma-separated strings, and the locations fragment
 * sends the pipe form as its IdMov query parameter. Nothing here synchronizes access, so every
 * caller reads and mutates the same lists.
 */
package app.melmetro;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import app.core.CausaleEntry;
import app.handlers.StringUtils;
import app.util.BitUtils;

import java.util.ArrayList;

public abstract class AppState {
    public static final ArrayList items = new ArrayList();

    public static String searchText = "";

    public static final ArrayList settings = new ArrayList();

    public static final ArrayList<CaricoItem> selectedItems = new ArrayList<>();

    public static final ArrayList bufferedItems = new ArrayList();

    public static final ArrayList<CaricoItem> chosenItems = new ArrayList<>();

    public static final String printerPlaceholder = "Selez. Stampante";

    public static final String bollePrinterKey = "PrinterBolle";

    public static final String labelPrinterKey = "PrinterEtichette";

    public static final String lastCausaleKey = "LastCausale";

    public static final String noPrinterMessage = "Nessuna Stampante Trovata";

    public static String selectedBollePrinter = "";
    public static String selectedPrinter = "";
    public static int displayMode = 1;
    public static PalletType session;
    public static SceltaMelmetroCarichiLocazioni selection;

    /**
     * Returns the value of the first entry whose key matches, or an empty string when none does,
     * so a missing key can be compared with equals without a null check.
     */
    public static String getSetting(String key) {
        for (CausaleEntry setting : (ArrayList<CausaleEntry>) settings) {
            if (setting.key.equals(key)) {
                return setting.value;
            }
        }
        return "";
    }

    /**
     * Only items whose selected flag is set contribute their id; unlike joinChosenIds, no trailing
     * separator is stripped from the result.
     */
    public static String selectedNames() {
        String default_names = "";
        for (CaricoItem item : (ArrayList<CaricoItem>) selectedItems) {
            if (item.selected) {
                default_names = StringUtils.appendAndBuild(BitUtils.newBuilder(default_names), item.id, "|");
            }
        }
        return default_names;
    }

    /**
     * Returns the first chosen item with multiSelected set, or null when none is set or the list
     * is empty.
     */
    public static CaricoItem findActiveItem() {
        for (int i = 0; i < chosenItems.size(); i++) {
            if (((CaricoItem) chosenItems.get(i)).multiSelected) {
                return (CaricoItem) chosenItems.get(i);
            }
        }
        return null;
    }

    public static String joinChosenIds() {
        String default_names = "";
        for (CaricoItem item : (ArrayList<CaricoItem>) chosenItems) {
            default_names = StringUtils.appendAndBuild(BitUtils.newBuilder(default_names), item.id, "|");
        }
        // Drops one trailing pipe if present, e.g. "12|15|" becomes "12|15"; an empty list yields
        // an empty string.
        return default_names.endsWith("|") ? default_names.substring(0, default_names.length() - 1) : default_names;
    }
    public static String joinChosenCsv() {
        String default_names = "";
        for (CaricoItem item : (ArrayList<CaricoItem>) chosenItems) {
            default_names = StringUtils.appendAndBuild(BitUtils.newBuilder(default_names), item.id, ",");
        }
        return default_names.endsWith(",") ? default_names.substring(0, default_names.length() - 1) : default_names;
    }

    /**
     * Updates the first entry with this key in place and stops; a new entry is appended only when
     * none matches, so keys stay unique while all writes go through here.
     */
    public static void setSetting(String key, String value) {
        for (CausaleEntry setting : (ArrayList<CausaleEntry>) settings) {
            if (setting.key.equals(key)) {
                setting.value = value;
                return;
            }
        }

        settings.add(new CausaleEntry(key, value));
    }
}
