/*
 * Holds mutable state in static fields, so every class in the process sees the same values;
 * TransferFragment filters and merges the articles list held here.
 */
package app.transfer;

import java.util.ArrayList;

public abstract class AppState {

    public static String codesId = "";
    public static String selectedPrinter = "";
    public static int selectedIndex = -1;
    public static boolean busy;
    public static final ArrayList cachedItems = new ArrayList();
    public static final ArrayList<ArrivalItem> pendingItems = new ArrayList<>();
    public static ArrayList<Article> articles = new ArrayList<>();
    public static boolean dirty = false;
}
