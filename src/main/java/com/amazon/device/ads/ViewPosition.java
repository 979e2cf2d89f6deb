package com.amazon.device.ads;

import org.json.JSONObject;

class ViewPosition {

    private ViewSize position;
    private int x;
    private int y;

    public ViewPosition() {
        // Defaults to a zero size at 0,0.
        position = new ViewSize(0, 0);
        x = 0;
        y = 0;
    }

    public ViewPosition(final ViewSize position, final int x, final int y) {
        this.position = position;
        this.x = x;
        this.y = y;
    }

    public ViewSize getPosition() {
        return position;
    }

    public void setPosition(final ViewSize position) {
        this.position = position;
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
        // x and y are added to the object the size returns, giving one flat object with both the
        // size keys and the coordinates.
        final JSONObject jsonObject = this.position.toJsonObject();
        JsonUtils.putInteger(jsonObject, "x", this.x);
        JsonUtils.putInteger(jsonObject, "y", this.y);
        return jsonObject;
    }

    @Override
    public boolean equals(final Object object) {
        // instanceof also rejects null. position must be non-null, or the comparison below throws.
        if (!(object instanceof ViewPosition)) {
            return false;
        }
        final ViewPosition compareViewPosition = (ViewPosition) object;
        return this.position.equals(compareViewPosition.position)
                && x == compareViewPosition.x
                && y == compareViewPosition.y;
    }
}
