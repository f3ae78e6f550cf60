/*
 * An event from a native view to React: the view's id and surface, whether it may merge with a
 * newer event of the same name, its name and its data.
 */
package unnamed;

import com.facebook.react.bridge.WritableMap;

public abstract class BaseEvent {
    public final int viewTag;
    public final int surfaceId;

    protected BaseEvent(int viewTag, int surfaceId) {
        this.viewTag = viewTag;
        this.surfaceId = surfaceId;
    }

    public boolean canCoalesce() {
        return true;
    }

    public WritableMap getEventData() {
        return null;
    }

    public abstract String getEventName();
}
