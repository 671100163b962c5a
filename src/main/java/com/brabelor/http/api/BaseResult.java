/*
 * Holds the fields every ad server answer carries; ResAdList and ResGetPackages extend it, and
 * setCpi and setPackages return it directly.
 */
package com.brabelor.http.api;

public class BaseResult {

    private boolean result;
    private int resultCode;
    private String resultMesg;
    /** 0 보다 크면 resultMesg 를 사용자에게 보여도 된다 */
    private int resultOpen;

    public boolean getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMesg() {
        return resultMesg;
    }

    public int getResultOpen() {
        return resultOpen;
    }
}
