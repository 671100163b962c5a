// Stand-in for the chat view fork's loading listener: told when the user scrolls the bubble list back to its top.
package com.github.bassaer.chatmessageview.utils;

public interface OnLoadingListener {
    void onRefresh();
}
