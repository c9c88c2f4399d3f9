/*
 * Holds static lists and values shared by the positioning screens for the life of the process,
 * with reset clearing part of them.
 */
package app.positioning;

import java.util.ArrayList;

import app.core.CausaleEntry;

public abstract class StockState {
    public static int selectedIndex;

    public static final ArrayList items = new ArrayList();

    public static final ArrayList<ArticleItem> pendingItems = new ArrayList<>();

    public static final ArrayList scannedItems = new ArrayList();

    public static final ArrayList extraItems = new ArrayList();

    /**
     * Passed as IdMov when RepositioningFragment loads its list; reset returns it to empty.
     */
    public static String filter = "";

    public static CreazioneCausaleItem currentItem = null;

    public static final ArrayList<CausaleEntry> history = new ArrayList<>();

    /**
     * With no current item, returns a new placeholder of empty strings and zero values on each
     * call; it is not stored, so edits to it are not kept.
     */
    public static CreazioneCausaleItem currentOrEmpty() {
        if(currentItem != null) return currentItem;
        
        return new CreazioneCausaleItem(
                "",
                "",
                "",
                "0",
                "",
                "",
                "",
                0.0d,
                "",
                "0");
    }

    /**
     * Clears items, pendingItems, filter and currentItem only; scannedItems, extraItems, history
     * and selectedIndex keep their values.
     */
    public static void reset() {
        items.clear();
        pendingItems.clear();
        filter = "";
        currentItem = null;
    }

}
