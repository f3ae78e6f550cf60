/*
 * 4x4 matrices stored column-major in a float[16], as OpenGL keeps them.
 */
package unnamed;

public final class Matrices {
    private Matrices() {
    }

    /** A new identity matrix. */
    public static float[] create() {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1f;
        return m;
    }

    /** Rotates m about the z axis by angle degrees, in place (m = m * Rz), and returns m. */
    public static float[] rotate(float angle, float[] m) {
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        for (int row = 0; row < 4; row++) {
            float x = m[row];
            float y = m[4 + row];
            m[row] = c * x + s * y;
            m[4 + row] = c * y - s * x;
        }
        return m;
    }
}
