/*
 * Plain JVM tests, without Robolectric, of small helpers in the Amazon ads package: JSON round
 * trips of orientation and view position, value equality, typed map getters, number parsing with
 * defaults, time unit conversion, class lookup, and the default ad factory. Each test builds its
 * objects fresh and checks results directly, with no shared state.
 */
package com.amazon.device.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class AmazonAdHelpersTest {

    @Test
    public void orientationPropertiesRoundTripThroughJson() throws Exception {
        final OrientationProperties properties = new OrientationProperties();
        properties.setAllowOrientationChange(false);
        // A new instance serialises its default orientation as the upper-case "NONE".
        final JSONObject json = properties.toJsonObject();
        assertEquals("NONE", json.getString("forceOrientation"));
        assertFalse(json.getBoolean("allowOrientationChange"));

        final OrientationProperties parsed = new OrientationProperties();
        // Parsing accepts the lower-case "none" and maps it to the enum.
        parsed.fromJsonObject(new JSONObject("{\"allowOrientationChange\":false,\"forceOrientation\":\"none\"}"));
        assertFalse(parsed.getAllowOrientationChange());
        assertEquals(ForceOrientation.NONE, parsed.getForceOrientation());

        // Missing keys keep the current values.
        parsed.fromJsonObject(new JSONObject());
        assertFalse(parsed.getAllowOrientationChange());
        assertEquals(ForceOrientation.NONE, parsed.getForceOrientation());

        parsed.fromJsonObject(new JSONObject("{\"forceOrientation\":\"landscape\"}"));
        assertEquals(ForceOrientation.LANDSCAPE, parsed.getForceOrientation());
        // Serialising writes the enum name in upper case whatever case was parsed.
        assertEquals("LANDSCAPE", parsed.toJsonObject().getString("forceOrientation"));
    }

    @Test
    public void viewPositionGivesOneFlatJsonObjectAndComparesByValue() throws Exception {
        final ViewPosition position = new ViewPosition(new ViewSize(320, 50), 10, 20);
        // The size's width and height sit beside x and y in one object, not nested.
        final JSONObject json = position.toJsonObject();
        assertEquals(320, json.getInt("width"));
        assertEquals(50, json.getInt("height"));
        assertEquals(10, json.getInt("x"));
        assertEquals(20, json.getInt("y"));

        // Equality compares the size and both coordinates; a change of one in y is enough to
        // differ.
        assertTrue(position.equals(new ViewPosition(new ViewSize(320, 50), 10, 20)));
        assertFalse(position.equals(new ViewPosition(new ViewSize(320, 50), 10, 21)));
        assertFalse(position.equals(null));
    }

    @Test
    public void propertyMapTypedGettersCastWithoutConverting() {
        final PropertyMap map = new PropertyMap();
        map.put("count", 3);
        // getInteger returns the stored Integer as is.
        assertEquals(Integer.valueOf(3), map.getInteger("count"));
        assertNull(map.getString("missing"));
        try {
            // getString casts the stored value instead of converting it, so an Integer under the
            // key throws.
            map.getString("count");
            throw new AssertionError("expected ClassCastException");
        } catch (ClassCastException expected) {
            // stored as Integer
        }
    }

    @Test
    public void settingsParserFallsBackToDefaultOnBadInput() {
        final SettingsParser.Builder builder = new SettingsParser.Builder()
                .setKey("key").setFallbackKey("fallback").setDefaultValue(7);
        // Valid text parses; "4x2" and "" both return the default of 7 instead of throwing.
        assertEquals(42, builder.parseInt("42"));
        assertEquals(7, builder.parseInt("4x2"));
        assertEquals(7, builder.parseInt(""));
    }

    @Test
    public void timeUtilsParseAndConvert() {
        assertEquals(15, TimeUtils.parseIntOrDefault("15", 0));
        assertEquals(5, TimeUtils.parseIntOrDefault(null, 5));
        // 1,999,999 ns truncates to 1 ms, not rounding up to 2.
        assertEquals(1, TimeUtils.nanosToMillis(1999999));
        // 3 ms is 3 × 1000 = 3000 µs.
        assertEquals(3000, TimeUtils.millisToMicros(3));
    }

    @Test
    public void classCheckerFindsOnlyLoadableClasses() {
        final ClassChecker checker = new ClassChecker();
        assertTrue(checker.isClassAvailable("java.lang.String"));
        // A name that cannot be loaded returns false instead of throwing.
        assertFalse(checker.isClassAvailable("com.amazon.device.ads.NoSuchClass"));
    }

    @Test
    public void defaultAdFactoryCreatesANewBridgedControllerPerRequest() {
        final AdFactory factory = new DefaultAdFactory();
        final AdRequest request = new AdRequest();
        final AdController first = factory.createAd(request);
        assertTrue(first instanceof BridgedAdController);
        // Each call makes a new controller, even for the same request.
        assertNotSame(first, factory.createAd(request));
    }
}
