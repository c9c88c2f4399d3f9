/*
 * Mutable holder; value starts null until its owner sets it.
 */
package app.selection;

/**
 * One entry of Selection.ids: the value joined by joinWithCommas/joinWithPipes.
 */
public final class AppState {

    public String value;
}
