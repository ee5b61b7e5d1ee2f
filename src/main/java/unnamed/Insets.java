/*
 * Immutable left, top, right and bottom integer insets that compare by value. The constructor is
 * private, so ZERO is the only instance that can exist.
 */
package unnamed;

public class Insets {
    public static final Insets ZERO = new Insets(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    private Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals an Insets.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Insets insets = (Insets) o;
        if (bottom == insets.bottom && left == insets.left && right == insets.right && top == insets.top) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the order left, top, right, bottom with multiplier 31. For
        // example, insets 1,2,3,4 give ((1*31+2)*31+3)*31+4 = 31810.
        return (31 * ((31 * ((31 * this.left) + this.top)) + this.right)) + this.bottom;
    }

    @Override
    public String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
    }
}
