package shapes;

/**
 * A circle given by its radius.
 *
 * @author Test
 * @see Shape#area()
 */
public class Circle implements Shape {

	/** The radius of the circle. */
	private final double radius;

	/**
	 * Creates a circle.
	 *
	 * @param radius the radius, at least 0
	 */
	public Circle(double radius) {
		this.radius = radius;
	}

	/**
	 * Returns the area of this circle.
	 *
	 * @return pi times the square of the radius
	 */
	public double area() {
		return Math.PI * radius * radius;
	}

	/**
	 * Scales this circle.
	 *
	 * @param factor the factor to scale by
	 * @return a new circle
	 * @throws IllegalArgumentException if the factor is negative
	 */
	public Circle scale(double factor) {
		if(factor < 0)
			throw new IllegalArgumentException("negative factor");
		return new Circle(radius * factor);
	}

	/**
	 * Returns the first of the given circles.
	 *
	 * @param circles the circles
	 * @return the first circle
	 */
	public static Circle first(Circle[] circles) {
		return circles[0];
	}
}
