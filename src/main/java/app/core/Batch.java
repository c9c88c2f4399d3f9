/*
 * Serializable holder pairing a title string with an untyped rows list.
 */
package app.core;

import java.io.Serializable;

public final class Batch implements Serializable {
	public String title;
	public java.util.ArrayList rows;
}
