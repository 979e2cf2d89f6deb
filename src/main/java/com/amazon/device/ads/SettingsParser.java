/*
 * Parses integer setting values through a builder that carries a default, a key and a fallback
 * key. One Storage is created per builder and receives the key as soon as setKey is called.
 * parseInt returns the default for null, empty or non-numeric input, and when parsing fails it
 * hands the fallback key to that storage.
 */
package com.amazon.device.ads;

class SettingsParser {

    public static class Builder {
        private final Storage storage;
        private int defaultValue;
        private String key;
        private String fallbackKey;

        public Builder() {
            this(new StorageFactory());
        }

        Builder(final StorageFactory storageFactory) {
            // This single Storage serves the builder for its whole life, and setKey updates it in
            // place.
            this.storage = storageFactory.create("");
        }

        public Builder setDefaultValue(final int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder setFallbackKey(final String fallbackKey) {
            this.fallbackKey = fallbackKey;
            return this;
        }

        public Builder setKey(final String key) {
            this.key = key;
            this.storage.setKey(this.key);
            return this;
        }

        public int parseInt(final String value) {
            // defaultValue is 0 unless setDefaultValue ran first. For example, setDefaultValue(5)
            // followed by parseInt("abc") returns 5, and parseInt("42") returns 42.
            int result = this.defaultValue;

            // Null or empty input returns the default without touching storage.
            if (!StringUtils.isNullOrEmpty(value)) {
                try {
                    result = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // Only reported when both the key and the fallback key were set.
                    if (this.key != null) {
                        if (this.fallbackKey != null) {
                            this.storage.useFallbackKey(this.fallbackKey);
                        }
                    }
                }
            }

            return result;
        }
    }

}
