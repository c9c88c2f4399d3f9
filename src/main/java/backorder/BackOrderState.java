/*
 * Static fields shared by the back-order classes: causale, the selected supplier and a pending
 * article list.
 */
package backorder;

import model.Destination;

import java.util.ArrayList;

public abstract class BackOrderState {
   public static String causale;
   public static Destination selectedSupplier;
   public static final ArrayList<app.core.Article> pendingItems = new ArrayList<>();
}
