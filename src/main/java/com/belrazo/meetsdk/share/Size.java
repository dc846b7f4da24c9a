package com.belrazo.meetsdk.share;

public class Size {
    public long width = 0;
    public long height = 0;

    public Size() {
    }

    public Size(long w, long h) {
        width = w;
        height = h;
    }

    /**
     * src must not be null, since its fields are read directly.
     */
    public Size(Size src) {
        width = src.width;
        height = src.height;
    }

    /**
     * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
     * static type is Size. A null argument throws NullPointerException.
     */
    public boolean equals(Size size) {
        return width == size.width && height == size.height;
    }

    /**
     * A size is empty if either side is zero or negative; for example, (0, 5) and (-1, 3) are both
     * empty, while (1, 1) is not.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("(");
        sb.append(width);
        sb.append(":");
        sb.append(height);
        sb.append(")");

        return sb.toString();
    }
}
