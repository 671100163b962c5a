package com.belvelor.secret;

/**
 * Callbacks for one reward's progress, from ready through click, close, completion or failure.
 */
public interface OnRewardListener {
    void onRewardReady();

    void onRewardFailed();

    void onRewardCompleted();

    void onRewardClicked();

    void onRewardClosed();

    void onRewardError();
}
