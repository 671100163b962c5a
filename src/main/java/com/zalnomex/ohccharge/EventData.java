package com.zalnomex.ohccharge;

import java.io.Serializable;

/**
 * Plain serializable holder of event fields, all kept as strings.
 */
public class EventData implements Serializable {
    public String eventId;
    public String eventName;
    public String eventDate;
    public String eventType;
    public String place;
    public String startTime;
    public String endTime;
    public String status;
    public String code;
    public String description;
    public String category;
    public String location;
    public String remarks;

    /**
     * Arguments are assigned in the order of the field declarations. Callers must pass them in
     * that order, since every parameter has the same type and a swap compiles.
     */
    EventData(String eId, String eName, String eDate, String eType, String plc, String sT, String eT, String st, String code, String de, String cat, String loc, String rem)
    {
        this.eventId = eId;
        this.eventName = eName;
        this.eventDate = eDate;
        this.eventType = eType;
        this.place = plc;
        this.startTime = sT;
        this.endTime = eT;
        this.status = st;
        this.code = code;
        this.description = de;
        this.category = cat;
        this.location = loc;
        this.remarks = rem;
    }
}
