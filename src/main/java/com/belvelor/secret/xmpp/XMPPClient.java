/*
 * Wraps one Smack TCP connection for the paired chat. connect, disconnect and sendMessage each
 * queue their work on one single-thread executor, so the connection field is replaced and used
 * there in submission order. Incoming stanzas arrive on Smack's listener thread in onMessage,
 * which decodes each body from JSON with Gson, filters it by sender against the shared
 * AppMetadata.partnerJid, and turns it into a call on uiListener. Server notices rewrite that
 * partner JID, and sendMessage drops anything addressed to the "NONE" value that marks no partner.
 */
package com.belvelor.secret.xmpp;

import android.util.Log;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.xmpp.model.ChatMessage;
import com.belvelor.secret.xmpp.model.XMPPUIListener;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat client (Smack over TCP). Every message body is a ChatMessage as JSON. The chat server
 * pairs two users and tells each one from its own address (the bare domain) with a "connected"
 * ChatMessage whose body is the partner's JID, and a "disconnected" one when that partner leaves
 * through the server; everything else comes from the partner.
 */
public class XMPPClient {
    private static final String TAG = "XMPPClient";
    public static final String DOMAIN = "chat-backend.example";
    public static final int PORT = 5222;

    public XMPPUIListener uiListener;

    /**
     * With a single worker thread, a disconnect queued after connect runs only after that login
     * attempt finishes, and sends wait behind both.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private XMPPTCPConnection connection;

    /**
     * Logs in on the client's thread, then asks the screen to send its startup request.
     */
    public void connect(final String username, final String password) {
        // Missing stored credentials stop here on the caller's thread, so nothing is queued and no
        // login is tried.
        if (username == null || password == null) {
            Log.e(TAG, "no stored credentials");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A repeated connect, for example from a second service start, finds a
                    // logged-in connection and does nothing; a connection that exists but never
                    // authenticated is replaced by a new one.
                    if (connection != null && connection.isAuthenticated()) {
                        return;
                    }
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setXmppDomain(DOMAIN)
                            // the host name is resolved like any other (hosts file, DNS)
                            .setHostAddress(InetAddress.getByName(DOMAIN))
                            .setPort(PORT)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                            .setUsernameAndPassword(username, password)
                            .build();
                    connection = new XMPPTCPConnection(config);
                    // The listener is registered before connect(), so messages that arrive right
                    // after login already reach onMessage; the filter admits only normal and chat
                    // messages, which is what makes the cast to Message hold.
                    connection.addAsyncStanzaListener(stanza -> onMessage((Message) stanza), MessageTypeFilter.NORMAL_OR_CHAT);
                    connection.connect();
                    connection.login();
                    // listener() can hold this executor thread for up to about 10 seconds while
                    // the screen binds, and any queued sends or disconnect wait behind it.
                    XMPPUIListener listener = listener();
                    if (listener != null) {
                        listener.onStartupRequested();
                    }
                } catch (Exception e) {
                    // A failed resolve, connect or login is only logged; the unauthenticated
                    // connection stays in the field, so later sends are dropped until a new
                    // connect succeeds.
                    Log.e(TAG, "login failed", e);
                }
            }
        });
    }

    public void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing the field lets a later connect build a fresh connection, and a second
                // disconnect finds null and does nothing.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        });
    }

    /**
     * Sends a ChatMessage to the given JID; dropped while not logged in or with no partner.
     */
    public void sendMessage(final ChatMessage chatMessage, final String toJid) {
        // This check runs on the caller's thread, so a send to no partner never reaches the
        // executor.
        if (toJid == null || "NONE".equals(toJid)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again on the worker because login may not have finished or may have
                    // failed; such messages are dropped, not held for later.
                    if (connection == null || !connection.isAuthenticated()) {
                        return;
                    }
                    Stanza message = connection.getStanzaFactory().buildMessageStanza()
                            .to(toJid)
                            .ofType(Message.Type.chat)
                            .setBody(gson.toJson(chatMessage))
                            .build();
                    connection.sendStanza(message);
                } catch (Exception e) {
                    Log.e(TAG, "send failed", e);
                }
            }
        });
    }

    /**
     * The screen sets uiListener once it is bound, which may be just after login.
     */
    private XMPPUIListener listener() throws InterruptedException {
        // Polls every 100 ms at most 100 times, so the wait is at most about 10 seconds, and the
        // result is null if the screen has not bound by then.
        for (int i = 0; uiListener == null && i < 100; i++) {
            Thread.sleep(100);
        }
        return uiListener;
    }

    /**
     * Runs on Smack's listener thread. A stanza without a sender or body, a body that is not valid
     * ChatMessage JSON, or a message with no type is ignored silently.
     */
    private void onMessage(Message message) throws InterruptedException {
        if (message.getBody() == null || message.getFrom() == null) {
            return;
        }
        ChatMessage chatMessage;
        try {
            chatMessage = gson.fromJson(message.getBody(), ChatMessage.class);
        } catch (Exception e) {
            return;
        }
        if (chatMessage == null || chatMessage.getType() == null) {
            return;
        }
        String from = message.getFrom().asBareJid().toString();
        XMPPUIListener listener = listener();
        if (listener == null) {
            return;
        }
        if (from.equals(DOMAIN)) {
            // 서버가 새 상대를 알려줌
            if ("connected".equals(chatMessage.getType())) {
                AppMetadata.partnerJid = chatMessage.getBody();
                listener.onConnected();
            } else if ("disconnected".equals(chatMessage.getType()) && chatMessage.getBody() != null
                    && chatMessage.getBody().equals(AppMetadata.partnerJid)) {
                // 상대가 서버에서 대화를 끝냄 (chat/cancel)
                AppMetadata.partnerJid = "NONE";
                listener.onDisconnected();
            }
            return;
        }
        // Once a server notice sets partnerJid, only stanzas from that bare JID pass, so messages
        // from an earlier partner are dropped.
        if (!from.equals(AppMetadata.partnerJid)) {
            return;
        }
        String body = chatMessage.getBody();
        switch (chatMessage.getType()) {
            case "text":
                listener.onTextReceived(body);
                break;
            case "image":
                listener.onImageDownloadRequested(body);
                break;
            case "audio":
                listener.onAudioDownloadRequested(body);
                break;
            case "confirm-distance":
                listener.onConfirmDistanceRequested();
                break;
            case "location":
                // A body such as "37.5, 127.0" yields latitude 37.5 and longitude 127.0; any other
                // body, including null, counts as a decline.
                double[] latLon = parseLatLon(body);
                if (latLon != null) {
                    listener.onPartnerLocationReceived(latLon[0], latLon[1]);
                } else {
                    // "declined" (or its translation)
                    listener.onDeclined();
                }
                break;
            case "disconnected":
                AppMetadata.partnerJid = "NONE";
                listener.onDisconnected();
                break;
            default:
                break;
        }
    }

    private static double[] parseLatLon(String body) {
        if (body == null) {
            return null;
        }
        // Exactly one comma is required: "1,2,3" or "1" gives null, and a part that is not a
        // number also ends in null through the caught NumberFormatException.
        String[] parts = body.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
