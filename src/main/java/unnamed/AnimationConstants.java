/*
 * Shared animation constants built once at class load: a Pool of 5, four Thresholds at 0.15, 0.2,
 * 0.5 and 1.0, and three matrices rotated by -45, -90 and -135 degrees. The PropKey fields are
 * non-final and get no value in this class, so each is null until assigned.
 */
package unnamed;

public abstract class AnimationConstants {
    public static final Pool fastPool = new Pool(5);
    /**
     * All four Thresholds take 2 as their second argument.
     */
    public static final Threshold threshold015 = new Threshold(0.15f, 2);
    public static final Threshold threshold020 = new Threshold(0.2f, 2);
    public static final Threshold threshold050;
    public static final Threshold threshold100;
    public static final float[] rotationNeg45;
    public static final float[] rotationNeg90;
    public static final float[] rotationNeg135;
    /**
     * Mutable statics with no initializer here; reads return null until something assigns them.
     */
    public static PropKey upperPropKeyA;
    public static PropKey upperPropKeyB;
    public static PropKey upperPropKeyC;
    public static PropKey upperPropKeyD;
    public static PropKey upperPropKeyE;
    public static PropKey upperPropKeyF;
    public static PropKey upperPropKeyG;
    public static PropKey upperPropKeyH;
    public static PropKey upperPropKeyI;
    public static PropKey lowerPropKeyI;
    public static PropKey lowerPropKeyJ;
    public static PropKey lowerPropKeyK;
    public static PropKey lowerPropKeyL;
    public static PropKey lowerPropKeyM;
    public static PropKey lowerPropKeyN;
    public static PropKey lowerPropKeyO;
    public static PropKey lowerPropKeyP;
    public static PropKey lowerPropKeyQ;
    public static PropKey lowerPropKeyR;
    public static PropKey lowerPropKeyS;
    public static PropKey lowerPropKeyT;
    public static PropKey lowerPropKeyU;
    public static PropKey lowerPropKeyV;
    public static PropKey lowerPropKeyW;
    public static PropKey lowerPropKeyX;
    public static PropKey lowerPropKeyY;
    public static PropKey lowerPropKeyZ;

    static {
        // These two are set in the static block, while the two Thresholds above are set by their
        // field initializers, which run earlier in textual order.
        threshold050 = new Threshold(0.5f, 2);
        threshold100 = new Threshold(1.0f, 2);
        // Each angle gets its own fresh array from Matrices.create, so the three fields never
        // share one matrix; the result of rotate is taken from m, since its return value is not
        // used.
        float[] m = Matrices.create();
        Matrices.rotate(-45.0F, m);
        rotationNeg45 = m;
        m = Matrices.create();
        Matrices.rotate(-90.0F, m);
        rotationNeg90 = m;
        m = Matrices.create();
        Matrices.rotate(-135.0F, m);
        rotationNeg135 = m;
    }
}
