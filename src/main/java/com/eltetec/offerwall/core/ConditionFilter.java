package com.eltetec.offerwall.core;

/**
 * Point history filter by kind; the type is sent as point_type.
 */
public enum ConditionFilter {
    all("전체", 0),
    save("적립", 1),
    use("사용", 2);

    private final String label;
    private final int type;

    ConditionFilter(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }
}
