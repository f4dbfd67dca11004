package by.briretor.kakuro.primitives;

import by.briretor.kakuro.engine.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Ear clipping for a simple polygon of a fixed number of points. The result list, its vectors and
 * the index scratch array are made once and refilled by every call, so a result is only valid until
 * the next call, and one triangulator must not be used by two threads at once.
 * <p>
 * A polygon of n points always gives n - 2 triangles (3 * (n - 2) vertices): points collapsed onto
 * each other or lying on a straight edge give triangles of zero area, so a mesh built from the first
 * result keeps its vertex count.
 */
public class CachedTriangulator {

	private final int[] indices;
	private final List<Vector2> triangles;

	public CachedTriangulator(final int points) {
		indices = new int[points];
		final int vertices = (points - 2) * 3;
		triangles = new ArrayList<Vector2>(vertices);
		for (int i = 0; i < vertices; i++) {
			triangles.add(new Vector2());
		}
	}

	/**
	 * The polygon must have the number of points given to the constructor, in either winding.
	 * Returns the cached list, three vertices a triangle.
	 */
	public List<Vector2> computeTriangles(final List<Vector2> polygon) {
		final int n = polygon.size();
		// The winding's sign tells convex corners (same sign as the area) from reflex ones.
		float area = 0;
		for (int i = 0; i < n; i++) {
			final Vector2 a = polygon.get(i);
			final Vector2 b = polygon.get((i + 1) % n);
			area += a.x * b.y - b.x * a.y;
			indices[i] = i;
		}
		final float sign = area < 0 ? -1 : 1;

		int remaining = n;
		int out = 0;
		while (remaining > 3) {
			final int ear = findEar(polygon, remaining, sign);
			out = put(out, polygon, indices[(ear + remaining - 1) % remaining], indices[ear],
					indices[(ear + 1) % remaining]);
			System.arraycopy(indices, ear + 1, indices, ear, remaining - ear - 1);
			remaining--;
		}
		put(out, polygon, indices[0], indices[1], indices[2]);
		return triangles;
	}

	/**
	 * A corner is an ear when it is not reflex and no other remaining point lies strictly inside
	 * its triangle. If rounding leaves no ear, the first corner is cut so the count stays n - 2.
	 */
	private int findEar(final List<Vector2> polygon, final int remaining, final float sign) {
		for (int i = 0; i < remaining; i++) {
			final Vector2 a = polygon.get(indices[(i + remaining - 1) % remaining]);
			final Vector2 b = polygon.get(indices[i]);
			final Vector2 c = polygon.get(indices[(i + 1) % remaining]);
			if (cross(a, b, c) * sign < 0) {
				continue;
			}
			boolean ear = true;
			for (int j = 0; j < remaining && ear; j++) {
				final Vector2 p = polygon.get(indices[j]);
				if (p != a && p != b && p != c && cross(a, b, p) * sign > 0
						&& cross(b, c, p) * sign > 0 && cross(c, a, p) * sign > 0) {
					ear = false;
				}
			}
			if (ear) {
				return i;
			}
		}
		return 0;
	}

	private static float cross(final Vector2 a, final Vector2 b, final Vector2 c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	private int put(int out, final List<Vector2> polygon, final int a, final int b, final int c) {
		set(triangles.get(out++), polygon.get(a));
		set(triangles.get(out++), polygon.get(b));
		set(triangles.get(out++), polygon.get(c));
		return out;
	}

	private static void set(final Vector2 target, final Vector2 source) {
		target.x = source.x;
		target.y = source.y;
	}
}
