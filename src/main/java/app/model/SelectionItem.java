/*
 * Plain mutable holder; both fields start null until the producer sets them.
 */
package app.model;

import java.util.ArrayList;

/**
 * One confirmed selection (DialogClickHandler kind 1): a title and the parts of its
 * pipe-separated value.
 */
public final class SelectionItem {
    public String title;
    public ArrayList<String> parts;
}
