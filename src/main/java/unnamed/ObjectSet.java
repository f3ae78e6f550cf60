/*
 * An open-addressing hash set. Slot i's marker is byte i%8 of metadata[i/8]: 0x80 marks an empty
 * slot and a byte below 0x80 (the low 7 bits of the hash) a full one, whose element is
 * elements[i]. The capacity is 8n-1 slots over n+1 words, the last word never used, so a scan of
 * all words but the last, eight slots each and seven in the last one scanned, covers every slot.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectSet {
    static final long ALL_EMPTY = 0x8080808080808080L;
    public Object[] elements;
    public long[] metadata;
    public int size;

    public ObjectSet() {
        allocate(7);
    }

    private void allocate(int capacity) {
        elements = new Object[capacity];
        metadata = new long[(capacity + 1) / 8 + 1];
        Arrays.fill(metadata, ALL_EMPTY);
        size = 0;
    }

    private static int marker(long[] metadata, int slot) {
        return (int) (metadata[slot >> 3] >>> ((slot & 7) << 3)) & 0xff;
    }

    private void mark(int slot, int marker) {
        int shift = (slot & 7) << 3;
        metadata[slot >> 3] = (metadata[slot >> 3] & ~(0xffL << shift)) | ((long) marker << shift);
    }

    private static int hash(Object element) {
        int h = Objects.hashCode(element) * 0xcc9e2d51;
        return h ^ (h >>> 16);
    }

    public boolean contains(Object element) {
        int capacity = elements.length;
        for (int i = 0, slot = Math.floorMod(hash(element) >>> 7, capacity); i < capacity; i++, slot = (slot + 1) % capacity) {
            if (marker(metadata, slot) == 0x80) {
                return false;
            }
            if (Objects.equals(elements[slot], element)) {
                return true;
            }
        }
        return false;
    }

    /** Adds element unless present; returns whether it was added. */
    public boolean add(Object element) {
        if (contains(element)) {
            return false;
        }
        if ((size + 1) * 8 > elements.length * 7) {
            Object[] old = elements;
            long[] oldMetadata = metadata;
            allocate(old.length * 2 + 1);
            for (int slot = 0; slot < old.length; slot++) {
                if (marker(oldMetadata, slot) < 0x80) {
                    insert(old[slot]);
                }
            }
        }
        insert(element);
        return true;
    }

    private void insert(Object element) {
        int h = hash(element);
        int capacity = elements.length;
        int slot = Math.floorMod(h >>> 7, capacity);
        while (marker(metadata, slot) != 0x80) {
            slot = (slot + 1) % capacity;
        }
        elements[slot] = element;
        mark(slot, h & 0x7f);
        size++;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        Arrays.fill(metadata, ALL_EMPTY);
        Arrays.fill(elements, null);
        size = 0;
    }
}
