/*
 * Wraps a g_2 holder built from Locale values. Null or empty input returns the shared default b;
 * otherwise each comma-separated tag becomes one Locale. Equality, hashing and text form all go
 * through the holder.
 */
package L;

import java.util.Locale;

public final class f_2 {

    public final g_2 a;
    public f_2(g_2 holder) {
        a = holder;
    }

    public static final f_2 b = new f_2(new g_2(e.a()));

    public static f_2 a(String localeString) {
        if (localeString == null || localeString.isEmpty()) {
            return b;
        } else {
            // The -1 limit keeps trailing empty tags, so "a,b," gives three tags and the empty
            // third one still goes to d_2.a.
            String[] tags = localeString.split(",", -1);
            Locale[] localeArray = new Locale[tags.length];
            for (int i = 0; i < localeArray.length; i++) {
                localeArray[i] = d_2.a(tags[i]);
            }
            return new f_2(new g_2(e.a(localeArray)));
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof f_2) {
            return a.equals(((f_2) other).a);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return a.a.hashCode();
    }

    @Override
    public final String toString() {
        return a.a.toString();
    }
}
