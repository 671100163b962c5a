package com.brabelor.lib;

import com.brabelor.http.api.AdItem;

/**
 * 목록의 행(AdAdapter)이 목록 화면에 알리는 동작
 */
public interface HolderInterface {

    void setCpi(AdItem item);

    void startDetailWeb(String url, int adNo);
}
