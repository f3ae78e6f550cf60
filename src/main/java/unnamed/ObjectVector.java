/*
 * A growable array: the first size entries of content are the elements.
 */
package unnamed;

import java.util.Arrays;

public final class ObjectVector {
    public Object[] content = new Object[4];
    public int size;

    public void add(Object element) {
        if (size == content.length) {
            content = Arrays.copyOf(content, size * 2);
        }
        content[size++] = element;
    }
}
