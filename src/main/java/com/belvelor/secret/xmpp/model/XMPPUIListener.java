package com.belvelor.secret.xmpp.model;

/**
 * What the chat client tells the screen (MenuActivity). Called on the client's thread.
 */
public interface XMPPUIListener {
    // 로그인 완료: 서버에 startup 요청
    void onStartupRequested();

    void showWaitingState();

    // 상대와 연결됨 (AppMetadata.partnerJid는 이미 설정됨)
    void onConnected();

    void onDisconnected();

    void onTextReceived(String text);

    void onImageDownloadRequested(String fileName);

    void onAudioDownloadRequested(String objectId);

    // 상대가 거리 확인을 요청함
    void onConfirmDistanceRequested();

    // 상대가 위치를 보내 줌
    void onPartnerLocationReceived(double latitude, double longitude);

    // 상대가 위치 공유를 거절함
    void onDeclined();
}
