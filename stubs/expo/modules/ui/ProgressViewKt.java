/*
 * Stand-in for Expo UI's ProgressViewKt: e, f and g give the fraction that the circular, linear
 * wavy and circular wavy indicators draw, clamped to 0..1, or null when indeterminate.
 */
package expo.modules.ui;

public final class ProgressViewKt {
    private ProgressViewKt() {
    }

    private static Float drawn(ProgressProps props) {
        return props.progress == null ? null : Math.max(0f, Math.min(1f, props.progress));
    }

    public static Float e(CircularProgressIndicatorProps props) {
        return drawn(props);
    }

    public static Float f(LinearWavyProgressIndicatorProps props) {
        return drawn(props);
    }

    public static Float g(CircularWavyProgressIndicatorProps props) {
        return drawn(props);
    }
}
