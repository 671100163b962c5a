/*
 * Holds four integer point totals, finance, social, CPA and CPS, each starting at 0, with plain
 * getters and setters and a one-line text form.
 */
package com.eltetec.offerwall.util.point.model;

public class EltetecAdPointInfo {
    private int financePoint = 0;
    private int socialPoint = 0;
    private int cpaPoint = 0;
    private int cpsPoint = 0;

    public EltetecAdPointInfo() {
        super();
    }

    /**
     * Arguments come in the order finance, cpa, social, cps, which differs from the field order.
     * All four are int, so swapping the middle two still compiles.
     */
    public EltetecAdPointInfo(int financePoint, int cpaPoint, int socialPoint, int cpsPoint) {
        this.financePoint = financePoint;
        this.socialPoint = socialPoint;
        this.cpaPoint = cpaPoint;
        this.cpsPoint = cpsPoint;
    }

    public int getCpaPoint() {
        return cpaPoint;
    }

    public int getCpsPoint() {
        return cpsPoint;
    }

    public int getFinancePoint() {
        return financePoint;
    }

    public int getSocialPoint() {
        return socialPoint;
    }

    public void setCpaPoint(int cpaPoint) {
        this.cpaPoint = cpaPoint;
    }

    public void setCpsPoint(int cpsPoint) {
        this.cpsPoint = cpsPoint;
    }

    public void setFinancePoint(int financePoint) {
        this.financePoint = financePoint;
    }

    public void setSocialPoint(int socialPoint) {
        this.socialPoint = socialPoint;
    }

    @Override
    public String toString() {
        // Example: new EltetecAdPointInfo(1, 2, 3, 4) gives OfferwallLpointPoint{financePoint=1,
        // socialPoint=3, cpaPoint=2, cpsPoint=4}.
        return "OfferwallLpointPoint{" +
                "financePoint=" + financePoint +
                ", socialPoint=" + socialPoint +
                ", cpaPoint=" + cpaPoint +
                ", cpsPoint=" + cpsPoint +
                '}';
    }
}
