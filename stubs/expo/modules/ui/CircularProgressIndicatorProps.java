/*
 * Stand-in for Expo UI's CircularProgressIndicatorProps.
 */
package expo.modules.ui;

public class CircularProgressIndicatorProps extends ProgressProps {
    public CircularProgressIndicatorProps(Float progress) {
        super(progress);
    }
}
