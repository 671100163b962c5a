// Stand-in for the chat view library's (com.github.bassaer:chatmessageview, the app's fork with AUDIO messages) Message,
// under the member names the app calls: Builder j=user, h=right (sent), e=text, b=hide icon, c=audio, i=type,
// f=picture name, g=local picture path, d=status row, a=build; l()=type, h()=picture.
package com.github.bassaer.chatmessageview.models;

import android.net.Uri;

public class Message {
    public enum Type { TEXT, PICTURE, AUDIO }

    public interface OnBubbleClickListener {
        void a(Message message);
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

    public Type l() {
        return type;
    }

    /** The picture as the sender named it (file name or URL). */
    public String h() {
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

        public Builder j(User user) { m.user = user; return this; }

        public Builder h(boolean right) { m.right = right; return this; }

        public Builder e(String text) { m.text = text; return this; }

        public Builder b(boolean hideIcon) { m.hideIcon = hideIcon; return this; }

        public Builder c(Uri audio) { m.audio = audio; return this; }

        public Builder i(Type type) { m.type = type; return this; }

        public Builder f(String picture) { m.picture = picture; return this; }

        public Builder g(String picturePath) { m.picturePath = picturePath; return this; }

        public Builder d(boolean status) { m.status = status; return this; }

        public Message a() { return m; }
    }
}
