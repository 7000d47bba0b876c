package shapes;

/**
 * A plane figure. Used by the Javadoc data model test.
 *
 * @since 1.0
 */
public interface Shape {

	/**
	 * Returns the area of this shape.
	 *
	 * @return the area, never negative
	 */
	double area();
}
