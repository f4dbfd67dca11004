package by.briretor.kakuro.engine;

/**
 * A point in the plane. The fields are public so the per-frame loops that reuse these objects read
 * and write them directly.
 */
public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}
}
