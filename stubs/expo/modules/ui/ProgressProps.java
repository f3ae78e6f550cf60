/*
 * Stand-in for Expo UI's progress indicator props (base of the three kinds): progress is null for
 * an indeterminate indicator.
 */
package expo.modules.ui;

public abstract class ProgressProps {
    public final Float progress;

    protected ProgressProps(Float progress) {
        this.progress = progress;
    }
}
