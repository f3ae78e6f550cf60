/*
 * A box holding one value, read by the lambdas that capture it.
 */
package unnamed;

public class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
