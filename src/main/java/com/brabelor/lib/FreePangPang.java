package com.brabelor.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 목록(AdSyncList)이 여는 광고 상세: AdsyncDetail 의 상세 페이지를 목록이 넘긴 값으로 연다.
 * 상세 주소(det_url)의 partner_id, market 과 광고 번호를 AdsyncDetail 이 읽는 이름으로 넘긴다.
 */
public class FreePangPang extends AdsyncDetail {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri detUrl = Uri.parse(String.valueOf(intent.getStringExtra("com.brabelor.det_url")));
        intent.putExtra("com.brabelor.partner_id", detUrl.getQueryParameter("partner_id"));
        intent.putExtra("com.brabelor.market", detUrl.getQueryParameter("market"));
        intent.putExtra("com.brabelor.ad_no", String.valueOf(intent.getIntExtra("com.brabelor.ad_no", 0)));

        super.onCreate(savedInstanceState);
    }
}
