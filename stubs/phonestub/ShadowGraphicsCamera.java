package phonestub;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Stand-in for the phone's native 3D camera behind {@link Camera}, which Robolectric leaves
 * empty (every matrix it gives is the identity). It keeps the rotation that rotateX, rotateY and
 * rotateZ build up, with save and restore, and gives the matrix that rotates a plane by it and
 * projects it from a viewer 576 pixels in front of the screen. Registered in
 * robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {
    private static final float VIEWER_DISTANCE = 576f;

    /** Rotation as a row-major 3x3 matrix in screen axes: x right, y down, z into the screen. */
    private float[] mRotation = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
    private final ArrayDeque<float[]> mSaved = new ArrayDeque<float[]>();

    @Implementation
    protected void save() {
        mSaved.push(mRotation.clone());
    }

    @Implementation
    protected void restore() {
        mRotation = mSaved.pop();
    }

    @Implementation
    protected void rotateX(float deg) {
        rotate(deg, 1, 2);
    }

    @Implementation
    protected void rotateY(float deg) {
        rotate(deg, 2, 0);
    }

    @Implementation
    protected void rotateZ(float deg) {
        rotate(deg, 0, 1);
    }

    /**
     * Applies a rotation before the current one, turning axis a towards axis b by -deg degrees,
     * so that positive angles turn the same way as on the phone.
     */
    private void rotate(float deg, int a, int b) {
        double rad = Math.toRadians(-deg);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float[] r = mRotation.clone();
        for (int row = 0; row < 3; row++) {
            r[row * 3 + a] = mRotation[row * 3 + a] * c + mRotation[row * 3 + b] * s;
            r[row * 3 + b] = mRotation[row * 3 + b] * c - mRotation[row * 3 + a] * s;
        }
        mRotation = r;
    }

    @Implementation
    protected void getMatrix(Matrix matrix) {
        float[] r = mRotation;
        matrix.setValues(new float[] {
            r[0], r[1], 0,
            r[3], r[4], 0,
            r[6] / VIEWER_DISTANCE, r[7] / VIEWER_DISTANCE, 1 });
    }
}
