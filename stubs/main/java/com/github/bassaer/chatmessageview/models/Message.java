// Stand-in for the chat view library's (com.github.bassaer:chatmessageview, the app's fork with AUDIO messages) Message:
// a text, picture or audio bubble, or a status row, built with Message.Builder.
package com.github.bassaer.chatmessageview.models;

import android.net.Uri;

public class Message {
    public enum Type { TEXT, PICTURE, AUDIO }

    public interface OnBubbleClickListener {
        void onClick(Message message);
    }

    private User user;
    private boolean right;
    private String text;
    private boolean hideIcon;
    private Uri audio;
    private Type type = Type.TEXT;
    private String picture;
    private String picturePath;
    private boolean status;

    public Type getType() {
        return type;
    }

    /** The picture as the sender named it (file name or URL). */
    public String getPicture() {
        return picture;
    }

    public User getUser() {
        return user;
    }

    public boolean isRight() {
        return right;
    }

    public String getText() {
        return text;
    }

    public boolean isIconHidden() {
        return hideIcon;
    }

    public Uri getAudio() {
        return audio;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public boolean isStatus() {
        return status;
    }

    public static class Builder {
        private final Message m = new Message();

        public Builder setUser(User user) { m.user = user; return this; }

        public Builder setRight(boolean right) { m.right = right; return this; }

        public Builder setText(String text) { m.text = text; return this; }

        public Builder hideIcon(boolean hideIcon) { m.hideIcon = hideIcon; return this; }

        public Builder setAudio(Uri audio) { m.audio = audio; return this; }

        public Builder setType(Type type) { m.type = type; return this; }

        public Builder setPicture(String picture) { m.picture = picture; return this; }

        public Builder setPicturePath(String picturePath) { m.picturePath = picturePath; return this; }

        public Builder setStatus(boolean status) { m.status = status; return this; }

        public Message build() { return m; }
    }
}
