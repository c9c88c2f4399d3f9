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
     * The CREAZIONE CAUSALI movement; starts empty rather than null, so callers can read it
     * before the first send creates the movement.
     */
    public static String movementId = "";

    /**
     * Stays null until something selects a value.
     */
    public static Causale selectedCausale = null;

    public static Destination selectedDestination;


}
