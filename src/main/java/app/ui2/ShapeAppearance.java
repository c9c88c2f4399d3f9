/*
 * Immutable set of four corner descriptions plus a shared constant corner of size zero.
 */
package app.ui2;

public final class ShapeAppearance {
	public static final shape.FixedCornerSize ZERO_CORNER = new shape.FixedCornerSize(0.0f);
	public final shape.Corner topLeft;
	public final shape.Corner topRight;
	public final shape.Corner bottomRight;
	public final shape.Corner bottomLeft;

	/**
	 * Parameters run topLeft, bottomLeft, topRight, bottomRight, unlike the field order, so
	 * callers pass bottomLeft second.
	 */
	public ShapeAppearance(shape.Corner topLeft, shape.Corner bottomLeft, shape.Corner topRight,
			shape.Corner bottomRight) {
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		this.bottomLeft = bottomLeft;
	}
}
