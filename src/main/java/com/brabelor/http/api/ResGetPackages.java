/*
 * Answer to getPackages: a package number plus the list of package names.
 */
package com.brabelor.http.api;

import java.util.List;

public class ResGetPackages extends BaseResult {

    private int packageNum;
    private List<String> data;

    public int getPackageNum() {
        return packageNum;
    }

    public List<String> getData() {
        return data;
    }
}
