/*
 * Stand-in for Expo UI's CircularWavyProgressIndicatorProps.
 */
package expo.modules.ui;

public class CircularWavyProgressIndicatorProps extends ProgressProps {
    public CircularWavyProgressIndicatorProps(Float progress) {
        super(progress);
    }
}
