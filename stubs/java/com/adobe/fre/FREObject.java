/*
 * Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre, not served by any
 * registry): one value passed between the host and the extension. The host makes arguments with
 * newObject; a getter for another type than the value's throws ClassCastException.
 */
package com.adobe.fre;

public class FREObject {

    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return (String) value;
    }

    public int getAsInt() {
        return (Integer) value;
    }

    /** An int value reads as a double too, as numbers do in ActionScript. */
    public double getAsDouble() {
        return ((Number) value).doubleValue();
    }
}
