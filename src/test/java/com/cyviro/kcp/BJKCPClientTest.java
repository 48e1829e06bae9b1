/*
 * Checks BJKCPClient's Java-side behaviour: its name, type, address and state accessors, the
 * queueing of messages with retry counts, and how connect checks its address. The listener records
 * callbacks as strings in events, so a test can assert the exact order of state changes and
 * failures. No test reaches a native connection: connect either throws when no address is set or
 * fails on a non-kcp scheme.
 */
package com.cyviro.kcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baijiahulian.common.networkv2_ws.common.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientListener;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientType;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The KCP transport itself is native (lib_kcp_client_sdk, not loadable here); these tests cover the
 * Java side that runs before any native send or connect. Instrumenting the package lets Robolectric
 * skip System.loadLibrary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyviro.kcp")
public class BJKCPClientTest {

    /**
     * A plain list works here because connect's callbacks are recorded before connect returns,
     * with no waiting, so they run on the test thread.
     */
    private final List<String> events = new ArrayList<>();

    private final BJNetworkClientListener listener = new BJNetworkClientListener() {
        @Override public void onFailure(IBJNetworkClient client, Exception e) { events.add("failure " + e.getMessage()); }
        @Override public void onClose(IBJNetworkClient client) { events.add("close"); }
        @Override public void onStateChanged(IBJNetworkClient client, BJNetworkClientState state) { events.add("state " + state); }
        @Override public void onSentMessageFailure(IBJNetworkClient client, BJMessageBody body) { events.add("lost " + body.getContent()); }
    };

    @Test
    public void namesTypeAndAddress() {
        // Built with a null name, the client reports "BJKCPClient"; setClientName replaces it.
        BJKCPClient client = new BJKCPClient(null);
        assertEquals("BJKCPClient", client.getClientName());
        client.setClientName("room");
        assertEquals("room", client.getClientName());
        assertEquals(BJNetworkClientType.KCP, client.getClientType());
        client.setAddress("kcp://127.0.0.1:9000");
        assertEquals("kcp://127.0.0.1:9000", client.getAddress());
        // A new client starts Offline.
        assertEquals(BJNetworkClientState.Offline, client.getState());
    }

    @Test
    public void messagesWaitInTheQueueWithTheirRetries() {
        BJKCPClient client = new BJKCPClient("room");
        // Four sends but three queued entries: the empty message is left out, a send without a
        // count uses defaultRetryCount, and -1 also falls back to it, while 2 is kept as given.
        client.sendMessage("hello");
        client.sendMessage("", 2);
        client.sendMessage("twice", 2);
        client.sendMessage("default", -1);
        List<BJMessageBody> queue = client.getRequestQueue();
        assertEquals(3, queue.size());
        assertEquals("hello", queue.get(0).getContent());
        assertEquals(BJKCPClient.defaultRetryCount, queue.get(0).retryCount);
        assertEquals(2, queue.get(1).retryCount);
        assertEquals(BJKCPClient.defaultRetryCount, queue.get(2).retryCount);
        // getRequestQueue hands out a list whose clearing leaves the client's queue at three, so
        // tests can't empty the queue through it.
        queue.clear();
        assertEquals(3, client.getRequestQueue().size());
    }

    @Test
    public void connectNeedsAnAddress() {
        BJKCPClient client = new BJKCPClient("room");
        client.setListener(listener);
        try {
            // With no address, connect throws a NullPointerException carrying "url is empty!"
            // before any state change, so the listener hears nothing.
            client.connect();
            fail();
        } catch (NullPointerException e) {
            assertEquals("url is empty!", e.getMessage());
        }
        assertEquals(BJNetworkClientState.Offline, client.getState());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aNonKcpAddressFailsAndLetsConnectBeTriedAgain() {
        BJKCPClient client = new BJKCPClient("room");
        client.setListener(listener);
        client.setAddress("ws://127.0.0.1:9000");
        // Each connect goes Connecting, then Offline, then reports "url error"; the second call
        // repeats the sequence, so a failed attempt returns to Offline and a new attempt can be
        // made.
        client.connect();
        client.connect();
        assertEquals(BJNetworkClientState.Offline, client.getState());
        assertEquals(java.util.Arrays.asList("state Connecting", "state Offline", "failure url error",
                "state Connecting", "state Offline", "failure url error"), events);
    }
}
