package by.briretor.kakuro.primitives;

import by.briretor.kakuro.engine.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.DrawMode;
import org.andengine.entity.primitive.Mesh;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

/**
 * A filled polygon drawn as a list of triangles. The buffer holds three floats a vertex: x, y and
 * the packed colour, so its length must be a multiple of 3. mVertexX and mVertexY hold the outline
 * the triangles were made from; subclasses set them and rebuild the buffer when it changes.
 */
public class Polygon extends Mesh {
	private static final int VERTEX_SIZE = 3;

	protected float[] mVertexX;
	protected float[] mVertexY;

	/**
	 * The vertex count is fixed here by the buffer's length; later updates must keep it.
	 */
	public Polygon(final float pX, final float pY, final float[] pBufferData, final float pAlpha,
			final VertexBufferObjectManager pVertexBufferObjectManager,
			final VertexBufferObject.DrawType pDrawType) {
		super(pX, pY, pBufferData, pBufferData.length / VERTEX_SIZE, DrawMode.TRIANGLES,
				pVertexBufferObjectManager, pDrawType);
		setAlpha(pAlpha);
	}

	/**
	 * Pairs xs[i] with ys[i]; both arrays must have the same length.
	 */
	public static List<Vector2> buildListOfVector2(final float[] xs, final float[] ys) {
		final List<Vector2> vectors = new ArrayList<Vector2>(xs.length);
		for (int i = 0; i < xs.length; i++) {
			final Vector2 vector = new Vector2();
			vector.x = xs[i];
			vector.y = ys[i];
			vectors.add(vector);
		}
		return vectors;
	}

	/**
	 * Every vertex gets packed white; the entity's own colour is applied when it is set.
	 */
	public static float[] buildVertexList(final List<Vector2> triangles) {
		final float color = Color.WHITE.getABGRPackedFloat();
		final float[] bufferData = new float[triangles.size() * VERTEX_SIZE];
		for (int i = 0; i < triangles.size(); i++) {
			final Vector2 vector = triangles.get(i);
			bufferData[i * VERTEX_SIZE] = vector.x;
			bufferData[i * VERTEX_SIZE + 1] = vector.y;
			bufferData[i * VERTEX_SIZE + 2] = color;
		}
		return bufferData;
	}
}
