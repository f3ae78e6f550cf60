/*
 * Reports one integer from a native sheet view as a React event, with kind picking the event
 * shape. Kind 0 sends "topDrawerStateChanged" with the value under "drawerState". Any other kind
 * sends "topDetentChanged" with the value under "index".
 */
package unnamed;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public final class SheetStateEvent extends BaseEvent {
    public final int kind;
    public final int value;

    /**
     * value comes before kind in the parameters, which is the reverse of the field order.
     */
    public SheetStateEvent(int id, int surfaceId, int value, int kind) {
        super(id, surfaceId);
        this.kind = kind;
        this.value = value;
    }

    @Override
    public boolean canCoalesce() {
        switch (this.kind) {
            case 1:
                // Kind 1 events are never merged, so every detent change reaches JavaScript.
                return false;
            default:
                return super.canCoalesce();
        }
    }

    @Override
    public final WritableMap getEventData() {
        WritableMap eventData = Arguments.createMap();
        switch (this.kind) {
            case 0:
                eventData.putInt("drawerState", this.value);
                break;
            default:
                eventData.putInt("index", this.value);
                break;
        }
        return eventData;
    }

    @Override
    public final String getEventName() {
        switch (this.kind) {
            case 0:
                return "topDrawerStateChanged";
            default:
                return "topDetentChanged";
        }
    }
}
