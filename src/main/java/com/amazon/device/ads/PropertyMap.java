/*
 * Stores arbitrary values under string keys in a HashMap and reads them back either untyped or
 * cast to a wrapper type.
 */
package com.amazon.device.ads;

import java.util.HashMap;

class PropertyMap {

    private final HashMap<String, Object> values;

    public PropertyMap() {
        this.values = new HashMap<String, Object>();
    }

    public void put(final String key, final Object value) {
        // A second put with the same key replaces the earlier value.
        this.values.put(key, value);
    }

    public Object get(final String key) {
        return this.values.get(key);
    }

    public String getString(final String key) {
        // Typed getters cast the stored object directly. A missing key returns null, and a value
        // of another type throws ClassCastException, for example an Integer read through getLong.
        return (String) this.values.get(key);
    }

    public Boolean getBoolean(final String key) {
        return (Boolean) this.values.get(key);
    }

    public Integer getInteger(final String key) {
        return (Integer) this.values.get(key);
    }

    public Double getDouble(final String key) {
        return (Double) this.values.get(key);
    }

    public Long getLong(final String key) {
        return (Long) this.values.get(key);
    }

}
