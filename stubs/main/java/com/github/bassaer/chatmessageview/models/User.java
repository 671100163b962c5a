// Stand-in for the chat view library's (com.github.bassaer:chatmessageview, the app's fork) User: the sender of a bubble.
package com.github.bassaer.chatmessageview.models;

import android.graphics.Bitmap;

public class User {
    private final int id;
    private final String name;
    private final Bitmap icon;

    public User(int id, String name, Bitmap icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
