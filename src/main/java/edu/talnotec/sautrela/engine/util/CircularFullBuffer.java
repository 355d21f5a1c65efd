package edu.talnotec.sautrela.engine.util;

/**
 * A fixed-size FIFO that hands back the element that each addition pushes out.
 */
public class CircularFullBuffer<T> {

    private final Object[] elements;
    private int next = 0;
    private int count = 0;

    public CircularFullBuffer(int size) {
        elements = new Object[size];
    }

    /**
     * @return the oldest element, pushed out by this one, or null while the buffer is not yet
     * full; with size 0 the argument itself
     */
    @SuppressWarnings("unchecked")
    public T add(T t) {
        if (elements.length == 0) {
            return t;
        }
        T old = (T) elements[next];
        elements[next] = t;
        next = (next + 1) % elements.length;
        if (count < elements.length) {
            count++;
            return null;
        }
        return old;
    }

    public void clear() {
        java.util.Arrays.fill(elements, null);
        next = 0;
        count = 0;
    }
}
