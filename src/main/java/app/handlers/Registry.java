package app.handlers;

import app.core.Causale;
import model.Destination;

import java.util.ArrayList;

/**
 * Process-wide mutable state shared across screens; nothing here resets it.
 */
public abstract class Registry {
    
    public static final ArrayList<Causale> rowCache = new ArrayList<>();
    public static final ArrayList causaliList = new ArrayList();
    /**
     * Starts empty rather than null, so callers can read it before any search.
     */
    public static String searchText = "";

    /**
     * Stays null until something selects a value.
     */
    public static Causale selectedProvider = null;

    public static Destination activeFragment;


}
