/*
 * Stand-in for Expo UI's LinearWavyProgressIndicatorProps.
 */
package expo.modules.ui;

public class LinearWavyProgressIndicatorProps extends ProgressProps {
    public LinearWavyProgressIndicatorProps(Float progress) {
        super(progress);
    }
}
