// Stand-in for the app's chat server (XMPP, domain chat-backend.example): the real Apache Vysper 0.7 embedded, plain TCP
// on 127.0.0.1:5222 only, accounts and offline messages in memory. The backend stand-in creates an account when a device
// registers and tells users their partner with a message from the server's own address (see BackendService).
package stubs;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.charset.CharsetUtil;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaBuilderFactory;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.StanzaWriterProtocolEncoder;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.decoder.XMPPDecoder;
import org.apache.vysper.xml.fragment.Renderer;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.writer.StanzaWriter;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public final class ChatServer {
    public static final String DOMAIN = "chat-backend.example";
    /** JVM-wide: the running server's two operations, shared by every class loader (test sandboxes). */
    private static final String BRIDGE = "stubs.ChatServer.bridge";
    private static final String ONLINE = "stubs.ChatServer.online";

    /** Starts Vysper once per JVM; later calls, from any class loader, use the running one. */
    public static void start() throws Exception {
        synchronized (System.class) {
            if (bridge() != null) return;
            System.getProperties().putIfAbsent("org.slf4j.simpleLogger.defaultLogLevel", "warn");
            MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
            storage.add(new MemoryOfflineStorageProvider());
            AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
            XMPPServer server = new XMPPServer(DOMAIN);
            server.setStorageProviderRegistry(storage);
            server.setTLSCertificateInfo(new File("target/stub-server.jks"), "changeit");
            server.addEndpoint(new LoopbackEndpoint());
            server.start();
            server.getServerRuntimeContext().getServerFeatures()
                    .setAuthenticationMethods(Collections.<SASLMechanism>singletonList(new NodeprepPlain()));
            ServerRuntimeContext context = server.getServerRuntimeContext();
            Map<String, BiConsumer<String, String>> bridge = new HashMap<>();
            bridge.put("addUser", (username, password) -> {
                try {
                    synchronized (accounts) {
                        Entity user = entity(username);
                        if (accounts.verifyAccountExists(user)) accounts.changePassword(user, password);
                        else accounts.addUser(user, password);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            bridge.put("send", (username, body) -> {
                try {
                    Entity to = entity(username);
                    Stanza message = StanzaBuilder.createMessageStanza(context.getServerEnitity(), to,
                            MessageStanzaType.CHAT, null, body).build();
                    context.getStanzaRelay().relay(to, new MessageStanza(message), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            ResourceRegistry registry = context.getResourceRegistry();
            // read under the locks that Vysper writes its (plain HashMap) registry under, as logins and logouts go on
            Object bound = registryMap(registry, "boundResources"), entities = registryMap(registry, "entityResources");
            System.getProperties().put(ONLINE, (Predicate<String>) username -> {
                try {
                    synchronized (bound) {
                        synchronized (entities) {
                            return !registry.getAvailableResources(entity(username)).isEmpty();
                        }
                    }
                } catch (NullPointerException e) {
                    return false; // Vysper keeps no resource list for a user who has gone
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            System.getProperties().put(BRIDGE, bridge);
        }
    }

    /** Whether username@chat-backend.example is logged in and available (sent its presence, not yet gone). */
    @SuppressWarnings("unchecked")
    public static boolean online(String username) {
        return ((Predicate<String>) System.getProperties().get(ONLINE)).test(username);
    }

    /** Creates the account username@chat-backend.example, or sets its password when it exists. */
    public static void addUser(String username, String password) {
        bridge().get("addUser").accept(username, password);
    }

    /** Sends body in a chat message from chat-backend.example to username@chat-backend.example (kept while offline). */
    public static void send(String username, String body) {
        bridge().get("send").accept(username, body);
    }

    /** The bare JID of an account; local parts are case-insensitive (nodeprep), as Smack's JIDs are lower case. */
    public static String jid(String username) {
        return username.toLowerCase(Locale.ROOT) + "@" + DOMAIN;
    }

    private static Object registryMap(ResourceRegistry registry, String name) throws Exception {
        java.lang.reflect.Field field = ResourceRegistry.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(registry);
    }

    private static Entity entity(String username) throws Exception {
        return EntityImpl.parse(jid(username));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BiConsumer<String, String>> bridge() {
        return (Map<String, BiConsumer<String, String>>) System.getProperties().get(BRIDGE);
    }

    /** SASL PLAIN with the user name lower-cased, as the accounts are. */
    static class NodeprepPlain extends Plain {
        @Override
        public Stanza started(SessionContext session, SessionStateHolder state, Stanza auth) {
            List<XMLText> texts = auth.getInnerTexts();
            try {
                String[] parts = new String(Base64.getDecoder().decode(texts.get(0).getText().trim()),
                        StandardCharsets.UTF_8).split("\0", -1);
                if (parts.length == 3) {
                    parts[1] = parts[1].toLowerCase(Locale.ROOT);
                    auth = new StanzaBuilder("auth", auth.getNamespaceURI()).addAttribute("mechanism", getName())
                            .addText(Base64.getEncoder().encodeToString(String.join("\0", parts).getBytes(StandardCharsets.UTF_8)))
                            .build();
                }
            } catch (RuntimeException e) {
                // malformed: Plain answers it
            }
            return super.started(session, state, auth);
        }
    }

    /** Vysper's TCP endpoint binds every interface: this one binds loopback only. */
    static class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new Codec()));
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                @Override
                public void sessionCreated(IoSession ioSession) throws Exception {
                    super.sessionCreated(ioSession);
                    // plain TCP on loopback counts as secured, so SASL PLAIN is offered without STARTTLS
                    ((SessionStateHolder) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
                            .setState(SessionState.ENCRYPTED);
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", 5222));
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }

    /**
     * Vysper's codec, mended: its UTF-8 decoder is one static object for all sessions, so decoding is serialised; the
     * encoder has its own charset encoder, and writes the XML prolog before a stream header only (Vysper's own flag can put
     * a stray prolog in front of the stanza after a new stream header).
     */
    static class Codec implements ProtocolCodecFactory {
        public ProtocolEncoder getEncoder(IoSession session) {
            return new StanzaWriterProtocolEncoder() {
                private final CharsetEncoder utf8 = StandardCharsets.UTF_8.newEncoder();

                @Override
                public synchronized void encode(IoSession ioSession, Object o, ProtocolEncoderOutput out) {
                    Stanza stanza = ((StanzaWriteInfo) o).getStanza();
                    boolean streamHeader = "stream".equals(stanza.getName());
                    Renderer renderer = new Renderer(stanza);
                    IoBuffer buffer = IoBuffer.allocate(16).setAutoExpand(true);
                    try {
                        if (streamHeader) buffer.putString(StanzaWriter.XML_PROLOG, utf8);
                        buffer.putString(renderer.getOpeningElement(), utf8);
                        buffer.putString(renderer.getElementContent(), utf8);
                        if (!streamHeader) buffer.putString(renderer.getClosingElement(), utf8);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    buffer.flip();
                    out.write(buffer);
                }

                @Override
                public CharsetEncoder getSessionEncoder() {
                    return utf8;
                }
            };
        }

        public ProtocolDecoder getDecoder(IoSession session) {
            return new XMPPDecoder(new StanzaBuilderFactory()) {
                @Override
                protected boolean doDecode(IoSession ioSession, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                    synchronized (CharsetUtil.class) {
                        return super.doDecode(ioSession, in, out);
                    }
                }
            };
        }
    }
}
