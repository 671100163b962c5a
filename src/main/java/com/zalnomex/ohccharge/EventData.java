package com.zalnomex.ohccharge;

import java.io.Serializable;

/**
 * Plain serializable holder of event fields, all kept as strings.
 */
public class EventData implements Serializable {
    public String eventName;
    public String explain;
    public String image;
    public String bigImage;
    public String price;
    public String eventBtn;
    public String eventType;
    public String eventTypeName;
    public String code;
    public String eId;
    public String advrLinkUrl;
    public String manual;
    public String adsPackage;
    public String useDate;

    /**
     * Arguments are assigned in the order of the field declarations (eId repeats code). Callers must pass them in
     * that order, since every parameter has the same type and a swap compiles.
     */
    EventData(String eName, String expl, String img, String bigImg, String pr, String btn, String eType, String eTypeName, String code, String link, String man, String pkg, String date)
    {
        this.eventName = eName;
        this.explain = expl;
        this.image = img;
        this.bigImage = bigImg;
        this.price = pr;
        this.eventBtn = btn;
        this.eventType = eType;
        this.eventTypeName = eTypeName;
        this.code = code;
        this.eId = code;
        this.advrLinkUrl = link;
        this.manual = man;
        this.adsPackage = pkg;
        this.useDate = date;
    }
}
