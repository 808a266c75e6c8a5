/*
 * Holds a single public string constant that other code can reference.
 */
package com.talbevio.launcher.config;

public class ProviderConfig {
    public static final String AUTHORITY = "com.talbevio.launcher.settings";
}
