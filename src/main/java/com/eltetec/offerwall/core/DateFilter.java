/*
 * Fixed set of history date ranges, each carrying a Korean label that getLabel returns.
 */
package com.eltetec.offerwall.core;

public enum DateFilter {
    week("1주일"),
    month("1개월"),
    months("3개월"),
    half_year("6개월"),
    year("1년");

    private final String label;

    DateFilter(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
