/*
 * Draws a half-transparent black box that is swept away like a clock hand from the top middle, as
 * a countdown. newInstance builds a seven-point outline of the box, triangulates it with the
 * shared triangulator and passes the buffer to Polygon; the instance starts hidden and ignoring
 * updates. start restores the full box and enables updates. Each onManagedUpdate turns elapsed
 * time into an angle, recomputes the outline and rewrites the mesh until the duration passes; then
 * the box hides itself and calls the listener. stop hides it without calling the listener.
 */
package by.briretor.kakuro.primitives;

import android.graphics.PointF;
import android.opengl.GLES20;

import by.briretor.kakuro.engine.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

/**
 * Semi-transparent box that is swept away clockwise from the top center
 * as the timer runs.
 */
public class TimerPolygon extends Polygon {
	private static final Color DEFAULT_COLOR = new Color(0,0,0, 0.5f);
	/**
	 * The outline always has seven points. As the sweep passes corners, spare points are folded
	 * onto the center rather than removed, so the triangulator built for seven points always gets
	 * the same count.
	 */
	private static final int POINTS = 7;
	/**
	 * Static, so one triangulator serves every instance.
	 */
	private static final CachedTriangulator triangulator = 
			new CachedTriangulator(POINTS);
	private TimerListener listener;
	/**
	 * Corners in order: (mX,mY), (mX+width,mY), (mX+width,mY+height), (mX,mY+height). newInstance
	 * replaces these objects with the ones it computed.
	 */
	private PointF point1 = new PointF();
	private PointF point2 = new PointF();
	private PointF point3 = new PointF();
	private PointF point4 = new PointF();
	private PointF center = new PointF();
	/**
	 * Reused by buildListOfVector on every update, so no Vector2 objects are allocated per frame.
	 */
	private final ArrayList<Vector2> vectors = new ArrayList<Vector2>(POINTS);
	private final float width;
	private final float height;
	/**
	 * Swept angle in degrees. It only grows during a run; start and stop reset it to 0.
	 */
	private float angle = 0.0f;
	/**
	 * Seconds into the run; set to -1 when the run finishes or stop is called.
	 */
	private float ellapsed = 0.0f;
	private float duration = 0.0f;
	
	private TimerPolygon(final float pX, final float pY, final float width, final float height,
								final float[] bufferData,
								VertexBufferObjectManager vboManager) {
		super(pX, pY, bufferData, 1.0f, vboManager, VertexBufferObject.DrawType.STATIC);
		this.width = width;
		this.height = height;
		for(int i = 0; i < POINTS; ++i) {
			vectors.add(new Vector2());
		}
	}
	
	/**
	 * The four corners, with indices 4 to 6 stacked on the first corner, so the seven-point
	 * outline traces just the full rectangle.
	 */
	private static void resetVertices(float[] vertexX, float[] vertexY, final float mX,
			final float mY, final float width, final float height) {
		vertexX[0] = mX;
		vertexY[0] = mY;
		
		vertexX[1] = mX + width;
		vertexY[1] = mY;
		
		vertexX[2] = mX + width;
		vertexY[2] = mY + height;
		
		vertexX[3] = mX;
		vertexY[3] = mY + height;
		
		vertexX[6] = vertexX[5] = vertexX[4] = mX;
		vertexY[6] = vertexY[5] = vertexY[4] = mY;
	}
	
	public static TimerPolygon newInstance(final float pX, final float pY, final float width, final float height,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		final float[] vertexX = new float[POINTS];
		final float[] vertexY = new float[POINTS];
		
		//Reset box vertexes
		resetVertices(vertexX, vertexY, pX, pY, width, height);
		
		PointF point1 = new PointF();
		PointF point2 = new PointF();
		PointF point3 = new PointF();
		PointF point4 = new PointF();
		PointF center = new PointF();
		
		point1.x = vertexX[0];
		point1.y = vertexY[0];
		
		point2.x = vertexX[1];
		point2.y = vertexY[1];
		
		point3.x = vertexX[2];
		point3.y = vertexY[2];
		
		point4.x = vertexX[3];
		point4.y = vertexY[3];
		
		center.x =  point1.x + width / 2;
		center.y =  point1.y + height / 2;

		// Shapes the initial mesh at a 1 degree sweep. start later resets the outline to the full
		// box before a run.
		calculateVericies(vertexX, vertexY, point1, point2,
							point3, point4, center, width, height, 1.0f);

		
		// The outline is split into triangles, then flattened into the buffer data Polygon is
		// built with.
		final List<Vector2> vectors = triangulator.computeTriangles(buildListOfVector2(vertexX, vertexY));
		
		float[] bufferData = buildVertexList(vectors);
		
		final TimerPolygon polygon = new TimerPolygon(pX, pY, width, height, bufferData, pVertexBufferObjectManager);
		// The instance keeps these arrays and points; later calculateVericies calls write into
		// them in place.
		polygon.mVertexX = vertexX;
		polygon.mVertexY = vertexY;
		polygon.point1 = point1;
		polygon.point2 = point2;
		polygon.point3 = point3;
		polygon.point4 = point4;
		polygon.center = center;
		
		polygon.setColor(DEFAULT_COLOR);
		polygon.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Hidden and not updated until start is called.
		polygon.setVisible(false);
		polygon.setIgnoreUpdate(true);
		return polygon;
	}
	
	public float getEllapsed() {
		return ellapsed;
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		ellapsed +=  pSecondsElapsed;

		// Ends the run once elapsed time passes the duration. Example: duration 10 and 10.02 s
		// elapsed ends it, and the listener is called.
		if(this.angle > 360.0f || ellapsed > duration) {
			ellapsed = -1.0f;
			this.setVisible(false);
			this.setIgnoreUpdate(true);
			if(listener != null) {
				listener.onTimerFinished(this);
			}
		}
		else {
			//Only recalculate when the angle has grown
			final float currentAngle = ellapsed / duration * 360.0f;
			if(currentAngle > this.angle) {
				this.angle = currentAngle;
				calculateVericies();
			}
		}
	}
	
	@Override
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
	}

	private void calculateVericies() {
		calculateVericies(mVertexX, mVertexY,
							point1, point2,
							point3, point4,
								center, width, height, angle);
		updateVericies();
	}
	
	/**
	 * Vertex 0 is always the center and vertex 6 always the top middle (center.x, mPoint1.y).
	 * Between them the outline runs from the sweep point along the uncovered border. Each
	 * 45-degree band past a corner folds one more leading vertex onto the center, leaving the
	 * swept wedge out of the shape.
	 */
	private static void calculateVericies(float[] vertexX, float[] vertexY,
									final PointF mPoint1, final PointF mPoint2,
										final PointF mPoint3, final PointF mPoint4,
											final PointF center, final float width, final float height,
												final float angle) {
		
		if(angle < 45.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			// Sweep point moves right along the top edge. Example: angle 30, height 100: tan is
			// about 0.577, so x = center.x + 28.9.
			vertexX[1] = center.x + (float)Math.tan(Math.toRadians(angle)) * (height / 2.0f);
			vertexY[1] = mPoint1.y;
			
			vertexX[2] = mPoint2.x;
			vertexY[2] = mPoint2.y;
			
			vertexX[3] = mPoint3.x;
			vertexY[3] = mPoint3.y;
			
			vertexX[4] = mPoint4.x;
			vertexY[4] = mPoint4.y;
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else if(angle < 90.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = mPoint2.x; 
			// On the right edge above the center. Example: angle 60, width 100: y = center.y - 100
			// / (2 * 1.732), about center.y - 28.9. At 90 degrees it reaches center.y.
			vertexY[2] = center.y - (width / (2 * (float)Math.tan(Math.toRadians(angle))));
			
			vertexX[3] = mPoint3.x;
			vertexY[3] = mPoint3.y;
			
			vertexX[4] = mPoint4.x;
			vertexY[4] = mPoint4.y;
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else if(angle < 135.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = mPoint2.x; 
			// On the right edge below the center. Example: angle 120, width 100: y = center.y + 50
			// * tan 30, about center.y + 28.9.
			vertexY[2] = center.y + (width / 2.0f) * (float)Math.tan(Math.toRadians(angle - 90.0f));
			
			vertexX[3] = mPoint3.x;
			vertexY[3] = mPoint3.y;
			
			vertexX[4] = mPoint4.x;
			vertexY[4] = mPoint4.y;
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else if(angle < 180.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = center.x;
			vertexY[2] = center.y;
			
			// On the bottom edge, moving left toward the middle. At 135 degrees x = center.x +
			// height / 2, and at 180 degrees x = center.x.
			vertexX[3] = center.x + (height / 2.0f) * (float)Math.tan(Math.toRadians(180.0f - angle));
			vertexY[3] = mPoint3.y;
			
			vertexX[4] = mPoint4.x;
			vertexY[4] = mPoint4.y;
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else if(angle < 225.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = center.x;
			vertexY[2] = center.y;
			
			// On the bottom edge, left of the middle.
			vertexX[3] = center.x - (height / 2.0f) * (float)Math.tan(Math.toRadians(angle - 180.0f));
			vertexY[3] = mPoint3.y;
			
			vertexX[4] = mPoint4.x;
			vertexY[4] = mPoint4.y;
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else if(angle < 270.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = center.x;
			vertexY[2] = center.y;
			
			vertexX[3] = center.x;
			vertexY[3] = center.y;
			
			vertexX[4] = mPoint1.x; 
			// On the left edge below the center. It reaches center.y at 270 degrees.
			vertexY[4] = center.y + (width / 2.0f) * (float)Math.tan(Math.toRadians(270.0f - angle));
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else if(angle < 315.0f) {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = center.x;
			vertexY[2] = center.y;
			
			vertexX[3] = center.x;
			vertexY[3] = center.y;
			
			vertexX[4] = mPoint1.x; 
			// On the left edge above the center.
			vertexY[4] = center.y - (width / 2.0f) * (float)Math.tan(Math.toRadians(angle - 270.0f));
			
			vertexX[5] = mPoint1.x;
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;
		}
		else {
			vertexX[0] = center.x;
			vertexY[0] = center.y;
			
			vertexX[1] = center.x;
			vertexY[1] = center.y;
			
			vertexX[2] = center.x;
			vertexY[2] = center.y;
			
			vertexX[3] = center.x;
			vertexY[3] = center.y;
			
			vertexX[4] = center.x;
			vertexY[4] = center.y;
			
			// On the top edge, moving from the left side (at 315 degrees) back to the top middle
			// (at 360).
			vertexX[5] = center.x - (height / 2.0f) * (float)Math.tan(Math.toRadians(360.0f - angle));  
			vertexY[5] = mPoint1.y;
			
			vertexX[6] = center.x;
			vertexY[6] = mPoint1.y;

		}
	}
	
	private void resetVertices() {
		resetVertices(mVertexX, mVertexY, mX, mY, width, height);
	}

	private List<Vector2> buildListOfVector() {
		for(int i = 0; i < mVertexX.length; ++i) {
			Vector2 vector = vectors.get(i);
			vector.x = mVertexX[i];
			vector.y = mVertexY[i];
		}
		return vectors;
	}
	
	/**
	 * Triangulates the current outline, writes the triangles into the mesh buffer and marks it
	 * dirty so the new data is sent to the GPU.
	 */
	private void updateVericies() {
		updateVertices(triangulator.computeTriangles(buildListOfVector()));
		mMeshVertexBufferObject.setDirtyOnHardware();
	}

	protected void updateVertices(List<Vector2> vectors) {
		// Each vertex takes three floats: x, y and packed color.
		final float[] bufferData = mMeshVertexBufferObject.getBufferData();
		
		// Puts the packed color into every slot first; the loop then overwrites only the x and y
		// slots.
		Arrays.fill(bufferData, this.getColor().getABGRPackedFloat());

		for(int i = 0; i < vectors.size(); ++i) {
			final Vector2 vector = vectors.get(i);
			bufferData[i * 3 + 0] = vector.x;
			bufferData[i * 3 + 1] = vector.y;
		}
	}
	
	/**
	 * Unlike running out of time, stopping does not call the listener.
	 */
	public void stop() {
		this.ellapsed = -1.0f;
		this.angle = 0.0f;
		this.duration = 0.0f;
		this.setVisible(false);
		this.setIgnoreUpdate(true);
	}
	
	public void start(final float duration) {
		this.start(duration, 0.0f);
	}
	
	public void start(final float duration, final float ellapsed) {
		// A start offset past the duration restarts from zero. Example: start(5, 7) runs the full
		// 5 seconds.
		final float initialEllapsed = ellapsed > duration ? 0.0f : ellapsed;
		
		//Reset box vertices
		this.resetVertices();
		this.updateVericies();
		
		this.ellapsed = initialEllapsed;
		this.duration = duration;
		this.angle = 0.0f;
		this.setVisible(true);  
		this.setIgnoreUpdate(false);
	}
	
	/**
	 * Called from onManagedUpdate once the run's time is used up; stop never calls it.
	 */
	public static interface TimerListener {
		void onTimerFinished(TimerPolygon timer);
	}
	
	public void setTimerListener(TimerListener listener) {
		this.listener = listener;
	}
}
