/*
 * Answer to getAdList: on top of the base result it carries the ads, banners and completed ad
 * numbers, plus the point total, point unit and support URL that match AdAdapter's inputs.
 */
package com.brabelor.http.api;

import java.util.List;

public class ResAdList extends BaseResult {

    private List<AdItem> adList;
    private List<BannerItem> bannerList;
    /** 참여 완료한 광고 번호 */
    private List<Integer> completeList;
    private int savePoint;
    private String pointName;
    private String csUrl;

    public List<AdItem> getAdList() {
        return adList;
    }

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public List<Integer> getCompleteList() {
        return completeList;
    }

    public int getSavePoint() {
        return savePoint;
    }

    public String getPointName() {
        return pointName;
    }

    public String getCsUrl() {
        return csUrl;
    }
}
