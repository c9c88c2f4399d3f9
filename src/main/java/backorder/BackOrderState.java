package backorder;

import data.Destination;

import java.util.ArrayList;

/**
 * Shared static state for one back-order run; it lives across screens until overwritten.
 */
public abstract class BackOrderState {
   public static String causale;
   public static Destination selectedSupplier;
   public static final ArrayList pendingItems = new ArrayList();
}
