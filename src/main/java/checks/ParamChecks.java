/*
 * Throws a NullPointerException whose message names the checked expression when the value is null;
 * otherwise it does nothing.
 */
package checks;

/**
 * Null checks of values that must be present (Kotlin's checkNotNullExpressionValue).
 */
public final class ParamChecks {
    private ParamChecks() {
    }

    public static void checkNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
