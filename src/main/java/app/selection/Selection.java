/*
 * Keeps shared static lists for a selection flow and turns the values in ids into delimited
 * strings. Both join methods cast each element of ids to AppState and build the string up through
 * StringUtils.finishMessage.
 */
package app.selection;

import app.handlers.StringUtils;
import app.util.BitUtils;

import java.util.ArrayList;

public abstract class Selection {

    public static final ArrayList<ArticleGroup> entries = new ArrayList<>();

    /**
     * Raw list; both join methods cast its elements to AppState, so any other type throws
     * ClassCastException.
     */
    public static final ArrayList ids = new ArrayList();

    public static final ArrayList<ArticleGroup> codes = new ArrayList<>();

    public static final ArrayList names = new ArrayList();
    

    // valori di ids separati da virgola, senza virgola finale
    public static String joinWithCommas() {
        String result = "";
        
        for (AppState entry : (ArrayList<AppState>) ids) {
          result = StringUtils.finishMessage(BitUtils.newBuilder(result), entry.value, ",");
        }
        
        // Only one final comma is cut, so "a,b," is returned as "a,b"; with no entries the initial
        // result comes back unchanged.
        return result.endsWith(",") ? result.substring(0, (result.length() - 1)) : result;
    }

    // valori di ids separati da "|", con separatore finale
    public static String joinWithPipes() {
        String joined = "";
        for (AppState item : (ArrayList<AppState>) Selection.ids) {
            joined = StringUtils.finishMessage(BitUtils.newBuilder(joined),
                    item.value,
                    "|");
        }
        return joined;
    }

    /** The RAEE types of GetTipologieRAEE (Option code/text). */
    public static final ArrayList options = new ArrayList();
}
