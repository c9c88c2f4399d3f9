/*
 * A single-method test whose Object result callers treat as a Boolean.
 */
package functions;

/**
 * A yes/no test on a value (androidx.activity's (Resources) -> Boolean detectDarkMode); the
 * result is a Boolean.
 */
public interface BooleanResolver {
    Object resolve(Object value);
}
