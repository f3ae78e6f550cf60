/*
 * A bottom sheet's state: how far it is open, from 0 to 1.
 */
package unnamed;

public final class SheetState {
    public final Progress progress = new Progress(0f);

    /** The progress value, read through read(). */
    public static final class Progress extends MutableValue {
        Progress(Object value) {
            super(value);
        }

        public Object read() {
            return getValue();
        }
    }
}
