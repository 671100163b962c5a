package com.zalnomex.ohccharge;

/**
 * The server's sdkDesign, stored as JSON in the "design" preferences. The letter fields are read by the
 * list and dialog screens; the named fields carry the same values for the screens that read them by name.
 */
public class DesignData {
    public String a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r;

    public String tabColor;                          // c
    public String layoutType;                        // e
    public String bannerName, bannerStyle, viewType; // f
    public String dividerWidth;                      // i
    public String backgroundColor;                   // j
    public String titleBarColor;                     // l
    public String titleBarTextColor;                 // m
    public String titleBarText;                      // n
    public String tabInfo, filter;                   // o
    public String andIdUsed;                         // p

    public DesignData(String btnColor, String btnTextColor, String tabColor, String priceColor, String bannerType, String bannerName,
                      String cardViewColor, String cardViewRadius, String recyclerViewColor, String eventNameColor, String titleBarColor,
                      String titleBarTextColor, String titleBarText, String cardElevation, String tabInfo, String andIdUsed,
                      String pointWord, String resultBtnUsed) {
        this.a = btnColor;
        this.b = btnTextColor;
        this.c = this.tabColor = tabColor;
        this.d = priceColor;
        this.e = this.layoutType = bannerType;
        this.f = this.bannerName = this.bannerStyle = this.viewType = bannerName;
        this.h = cardViewColor;
        this.g = cardViewRadius;
        this.j = this.backgroundColor = recyclerViewColor;
        this.k = eventNameColor;
        this.l = this.titleBarColor = titleBarColor;
        this.m = this.titleBarTextColor = titleBarTextColor;
        this.n = this.titleBarText = titleBarText;
        this.i = this.dividerWidth = cardElevation;
        this.o = this.tabInfo = this.filter = tabInfo;
        this.p = this.andIdUsed = andIdUsed;
        this.q = pointWord;
        this.r = resultBtnUsed;
    }
}
