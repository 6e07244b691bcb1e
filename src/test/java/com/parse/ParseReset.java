package com.parse;

/**
 * Parse keeps its state in statics while Robolectric makes a new Application (so a new
 * Parse.initialize) for each test: this forgets that state after a test.
 */
public class ParseReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
