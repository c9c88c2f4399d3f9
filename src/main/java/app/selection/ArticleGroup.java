/*
 * Mutable order record filled from the reply. Articles starts as an empty list, never null, so
 * rows can be added directly, while checked starts false and the strings start null.
 */
package app.selection;

import java.util.ArrayList;

import app.core.Article;

/**
 * A CANTIERI order (GetCarichi of AndroidMelmetroCantieri) and the article rows of its summary.
 */
public final class ArticleGroup {
    /** mmtMovId. */
    public String id;
    /** mmtRifDoc. */
    public String code;
    /** cldRagSoc1: the cantiere's client. */
    public String clientName;
    /** DataRifDocStr. */
    public String dateString;
    /** mmtCausale. */
    public String causale;
    /** ObblRae: "1" = a RAEE type is required on RAEE rows. */
    public String obblRae;
    /** ScaricArtPrinc. */
    public String scaricoArtPrinc;
    /** Ticked in the order list. */
    public boolean checked;
    public ArrayList<Article> articles = new ArrayList<>();
}
