/*
 * Holds two orientation settings, whether orientation may change and which orientation is forced,
 * and converts them to and from a JSONObject through an injected JsonUtils.JsonUtilities. They
 * start as true and ForceOrientation.NONE. fromJsonObject reads each key with the current value
 * passed as the default, and toJsonObject writes both keys back.
 */
package com.amazon.device.ads;

import java.util.Locale;

import org.json.JSONObject;

class OrientationProperties {

    private Boolean allowOrientationChange;
    private ForceOrientation forceOrientation;
    private final JsonUtils.JsonUtilities jsonBuilder;

    /**
     * The JSON helper is passed in here; the public constructor below supplies a new
     * JsonUtils.JsonUtilities instead.
     */
    OrientationProperties(final JsonUtils.JsonUtilities jsonBuilder) {
        this.allowOrientationChange = true;
        this.forceOrientation = ForceOrientation.NONE;
        this.jsonBuilder = jsonBuilder;
    }

    public OrientationProperties() {
        this(new JsonUtils.JsonUtilities());
    }

    public Boolean getAllowOrientationChange() {
        return this.allowOrientationChange;
    }

    public void setAllowOrientationChange(final Boolean allowOrientationChange) {
        this.allowOrientationChange = allowOrientationChange;
    }

    public ForceOrientation getForceOrientation() {
        return this.forceOrientation;
    }

    public void setForceOrientation(final ForceOrientation forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        final JSONObject jsonObject = new JSONObject();
        // Throws NullPointerException if forceOrientation was set to null.
        this.jsonBuilder.putString(jsonObject, "forceOrientation", this.forceOrientation.toString());
        // Unboxing throws NullPointerException if allowOrientationChange was set to
        // null.
        this.jsonBuilder.putBoolean(jsonObject, "allowOrientationChange", this.allowOrientationChange);
        return jsonObject;
    }

    public void fromJsonObject(final JSONObject jsonObject) {
        this.allowOrientationChange = this.jsonBuilder.getBooleanWithDefault(jsonObject,
                "allowOrientationChange", this.allowOrientationChange);
        // The text read is upper-cased before ForceOrientation.fromString, so lower- or mixed-case
        // input still matches. Locale.US keeps the case mapping the same on every device locale,
        // for example a Turkish locale would otherwise turn "i" into a dotted capital I.
        this.forceOrientation = ForceOrientation.fromString(this.jsonBuilder.getStringWithDefault(jsonObject,
                "forceOrientation", this.forceOrientation.toString()).toUpperCase(Locale.US));
    }

}
