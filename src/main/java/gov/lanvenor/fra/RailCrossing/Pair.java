package gov.lanvenor.fra.RailCrossing;

import java.io.Serializable;

/**
 * A label and its value. Serializable, because lists of pairs travel in intent extras.
 */
public class Pair<L, R> implements Serializable {

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
