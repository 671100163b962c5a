/*
 * Carries four optional strings in a Serializable bean with plain getters and setters, so the
 * group can travel as one Intent or Bundle extra.
 */
package com.eltetec.offerwall.core;

import java.io.Serializable;

public class TextBundle implements Serializable {
    /**
     * Each field stays null until its setter runs, and nothing checks or orders the values.
     */
    private String fourthText;
    private String thirdText;
    private String secondText;
    private String firstText;

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }
}
