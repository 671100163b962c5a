package com.belvelor.secret.xmpp.model;

/**
 * One chat message as it travels between the two users (the XMPP body holds it as JSON).
 * type: "text", "image" / "audio" (body = uploaded object id), "location" ("lat,lon" or a decline),
 * "confirm-distance", "disconnected" (body = sender's user token); "connected" comes from the
 * chat server only (body = the partner's JID).
 */
public class ChatMessage {
    private String body;
    private String type;

    public ChatMessage(String body, String type) {
        this.body = body;
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }
}
