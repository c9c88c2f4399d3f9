/*
 * Groups fixed int arrays of attribute resource ids under names for dialogs, buttons, shapes,
 * toolbars and chips. There is no logic, and the values are literal ids kept exactly as listed, so
 * order and length stay as written.
 */
package app.resources2;

public abstract class GradientAttrs {
	public static final int[] dialogAttrs = { 0x10101a5, 0x101031f, 0x1010647, 0x7f030031, 0x7f03027e };
	public static final int[] buttonAttrs = { 0x7f03020b, 0x7f03020c, 0x7f03020d, 0x7f03020e,
			0x7f03020f, 0x7f030210, 0x7f030211 };
	public static final int[] shapeAttrs = { 0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3,
			0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512,
			0x1010513 };
	public static final int[] toolbarAttrs = { 0x10101a5, 0x1010514 };
	public static final int[] chipAttrs = { 0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f030209,
			0x7f030212, 0x7f030213, 0x7f030214, 0x7f0304ed };
}
