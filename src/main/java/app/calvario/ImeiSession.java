/*
 * Process-wide static state for the current session, which other classes read and change directly
 * instead of through an instance.
 */
package app.calvario;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ImeiSession {

    public static String[] pendingCodes;
    public static int operationMode;
    public static String message = "";
    public static final ArrayList imeiCodes = new ArrayList();
    public static final ArrayList articoliResults = new ArrayList();

    /**
     * Appends each code followed by a comma, then drops the last comma, so ["A","B"] gives "A,B"
     * and an empty list gives "".
     */
    public static String joinImeiCodes() {
        Iterator iterator = imeiCodes.iterator();
        String result = "";
        while (iterator.hasNext()) {
            result = result + (String) iterator.next() + ",";
        }
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
