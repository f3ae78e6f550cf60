/*
 * A screen of a native stack: whether it is ready and still attached, and the manager that shows it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ScreenView extends FrameLayout {
    public boolean ready;
    public boolean detached;
    public ScreenManager manager;

    public ScreenView(Context context, ScreenManager manager) {
        super(context);
        this.manager = manager;
    }

    /** Measures and lays the screen out at its current size. */
    public void layout() {
        int width = getWidth();
        int height = getHeight();
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
    }
}
