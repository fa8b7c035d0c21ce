package appfront.layer;

/**
 * Utility class for keeping track of how resizable the sides of a layer are.
 *
 */
public class Autoresizing {
	/**
	 * No autoresizing is allowed.
	 */
	public static final int NONE = 0;

	/**
	 * The left margin is permitted to vary.
	 */
	public static final int LEFT = 1;

	/**
	 * The width is permitted to vary.
	 */
	public static final int WIDTH = 2;

	/**
	 * The right margin is permitted to vary.
	 */
	public static final int RIGHT = 4;

	/**
	 * The top margin is permitted to vary.
	 */
	public static final int TOP = 8;

	/**
	 * The height is permitted to vary.
	 */
	public static final int HEIGHT = 16;

	/**
	 * The bottom margin is permitted to vary.
	 */
	public static final int BOTTOM = 32;

	/**
	 * Both the width and height are permitted to vary.
	 */
	public static final int SIZE = 18;

	/**
	 * Private constructor to avoid public visibility.
	 */
	private Autoresizing() {
	}
}
