/*
 * Immutable name and value pair for one HTTP header; DiskBasedCache writes these into its cache
 * files.
 */
package com.eltetec.offerwall.core;

/**
 * One HTTP header, name and value.
 */
public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
