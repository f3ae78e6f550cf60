/*
 * An observable-state box: one value, read and replaced.
 */
package unnamed;

public class MutableValue {
    private Object value;

    public MutableValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
