/*
 * Holds a ViewSize plus integer x and y coordinates, defaulting to a 0 by 0 size at the origin.
 * toJsonObject starts from the size's own JSON object and adds x and y to it, so one flat object
 * carries both the size keys and the coordinates. Two positions are equal when their sizes are
 * equal and both coordinates match.
 */
package com.amazon.device.ads;

import org.json.JSONObject;

class ViewPosition {

    private ViewSize size;
    private int x;
    private int y;

    public ViewPosition() {
        size = new ViewSize(0, 0);
        x = 0;
        y = 0;
    }

    public ViewPosition(final ViewSize size, final int x, final int y) {
        // The ViewSize reference is kept as passed, not copied. A null size makes toJsonObject and
        // equals throw.
        this.size = size;
        this.x = x;
        this.y = y;
    }

    public ViewSize getSize() {
        return size;
    }

    public void setSize(final ViewSize size) {
        this.size = size;
    }

    public int getX() {
        return x;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public JSONObject toJsonObject() {
        // Building on the size's object keeps the coordinates beside the size keys rather than
        // nested under them.
        final JSONObject jsonObject = this.size.toJsonObject();
        JsonUtils.putInteger(jsonObject, "x", this.x);
        JsonUtils.putInteger(jsonObject, "y", this.y);
        return jsonObject;
    }

    @Override
    public boolean equals(final Object object) {
        // instanceof also rejects null. size must be non-null, or the comparison below throws.
        if (!(object instanceof ViewPosition)) {
            return false;
        }
        final ViewPosition compareViewPosition = (ViewPosition) object;
        // Size equality is delegated to ViewSize.equals; the coordinates are compared as plain
        // ints.
        return this.size.equals(compareViewPosition.size)
                && x == compareViewPosition.x
                && y == compareViewPosition.y;
    }
}
