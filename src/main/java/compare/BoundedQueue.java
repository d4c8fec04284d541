/*
 * A LinkedList capped at capacity: add appends, then drops elements from the head, so with
 * capacity 8 the ninth add evicts the oldest.
 */
package compare;

import java.util.LinkedList;

public class BoundedQueue<E>extends LinkedList<E> {


    public static final long serialVersionUID = 1L;
    public int capacity;

    public BoundedQueue(int capacity) {
        super();
        this.capacity = capacity;

    }


    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > capacity) {
            super.remove();
        }
        return true;
    }
}
