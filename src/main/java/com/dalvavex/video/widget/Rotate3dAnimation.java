package com.dalvavex.video.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * @description: An animation that rotates the view on the Y, X or Z axis.
 */
public class Rotate3dAnimation extends Animation {
	/**
	 * Boxed Bytes compared with equals, so any Byte of the same value matches; null or any other
	 * value rotates on Z.
	 */
	public static final Byte AXIS_X = (byte)0;
	public static final Byte AXIS_Y = (byte)1;
	public static final Byte AXIS_Z = (byte)2;
	
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private Byte axis;
    private final boolean reverse;
    private Camera camera;

    /**
     * Creates a new 3D rotation on the given axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around a center point on the 2D space, defined by a pair of
     * X and Y coordinates, called centerX and centerY. When the animation
     * starts, a translation on the Z axis (depth) is performed. The length
     * of the translation can be specified, as well as whether the translation
     * should be reversed in time. 
     *
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     * @param centerX the X center of the 3D rotation
     * @param centerY the Y center of the 3D rotation
     * @param depth the length of the translation on the Z axis
     * @param axis the rotation axis: AXIS_X, AXIS_Y, otherwise Z
     * @param reverse true if the translation should be reversed, false otherwise
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
            float centerY, float depth, Byte axis, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.axis = axis;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Created here, so applyTransformation depends on initialize having run first, which the
        // Animation framework does before drawing.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	// 角度变化过程
        final float fromDegrees = this.fromDegrees;
        // Linear in interpolated time; from 0 to 90 at 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save/restore keeps each frame's translate and rotate from building up on the shared
        // Camera.
        camera.save();

        // 镜头移动过程
        if (reverse) {
        	camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
        	camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        
        if(AXIS_X.equals(this.axis)) {
        	camera.rotateX(degrees);
        } else if(AXIS_Y.equals(this.axis)) {
        	camera.rotateY(degrees);
        } else {
        	camera.rotateZ(degrees);
        }
        
        camera.getMatrix(matrix);
        camera.restore();

        // 复位(x0,y0)，一切变化都在以该位置为基准的坐标系中进行。
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
