/*
 * Wraps a native KCP client library behind the IBJNetworkClient interface. The address given to
 * setAddress is parsed by connect(), which resolves the host, opens the native connection and
 * starts a daemon thread that drains a queue of outgoing messages through the native send call.
 * Messages can be queued at any time and wait until a sender thread runs. Every state change goes
 * through setState, which reports it to the listener. disconnect() stops the sender, keeps its
 * unsent messages in a fresh unstarted thread, and frees the native handle, which the next
 * connect() creates again.
 */
package com.cyviro.kcp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.common.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientListener;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientType;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

public class BJKCPClient implements IBJNetworkClient {

    static {
        // The native methods below bind to this library, loaded once when the class is first used.
        System.loadLibrary("_kcp_client_sdk");
    }

    /**
     * Handle returned by createClient and passed to every native call; 0 means released, and
     * connect() then creates a new one from nativeUrl.
     */
    private long nativeClient;
    /**
     * The constructor's url argument only feeds createClient; the address that connect() parses is
     * the separate url field set by setAddress.
     */
    private String nativeUrl;
    private String clientName;
    private SendThread sendThread;
    private String url;
    private BJNetworkClientListener listener;
    private BJNetworkClientState state = BJNetworkClientState.Offline;

    public BJKCPClient(String name) {
        this(name,null);
    }

    public BJKCPClient(String name,String url) {
        nativeClient = createClient(url);
        nativeUrl = url;
        clientName = name;
        sendThread = new SendThread();
    }

    @Override
    public synchronized void connect() {
        if (state != BJNetworkClientState.Offline)
            return;
        if (TextUtils.isEmpty(url))
            throw new NullPointerException("url is empty!");

        setState(BJNetworkClientState.Connecting);
        int index0 = url.indexOf(":");
        int index1 = url.lastIndexOf(":");

        String protocol = url.substring(0, index0);
        String host = url.substring(index0 + 3, index1);
        String port = url.substring(index1 + 1);
        // On this and the later failures the state goes back to Offline, so connect() can be
        // called again.
        if (!TextUtils.equals("kcp", protocol) && !TextUtils.equals("KCP", protocol)) {
            setState(BJNetworkClientState.Offline);
            if (listener != null) {
                listener.onFailure(this, new IOException("url error"));
            }
            return;
        }

        // Blocks until the lookup finishes; a null result is reported below as a url error.
        String hostIP = resolveHost(host);

        if (TextUtils.isEmpty(hostIP) || TextUtils.isEmpty(port)) {
            setState(BJNetworkClientState.Offline);
            if (listener != null) {
                listener.onFailure(this, new IOException("url error"));
            }
            return;
        }
        // After disconnect() has released the handle it is recreated here before connecting.
        if (nativeClient == 0)
            nativeClient = createClient(nativeUrl);
        int code = connect(hostIP, Integer.parseInt(port), nativeClient);
        if (code != 0) {
            setState(BJNetworkClientState.Offline);
            if (listener != null) {
                listener.onFailure(this, new IOException("connect error code " + code));
            }
            return;
        }
        // A Thread can be started only once, so a sender that has already run is replaced by a
        // clone that carries its queued messages.
        if (sendThread.getState() != Thread.State.NEW) {
            sendThread = sendThread.clone();
        }
        sendThread.start();
        setState(BJNetworkClientState.Connected);
    }

    @Override
    public void disconnect() {
        if (sendThread != null) {
            // Interrupting ends the old run loop; the clone is an unstarted thread with a copy of
            // the still-queued messages, ready for the next connect().
            sendThread.interrupt();
            sendThread = sendThread.clone();
        }
        setState(BJNetworkClientState.Offline);
        if (listener != null)
            listener.onClose(this);
        // Cleared after onClose, so later state changes go unreported until setListener is called
        // again.
        listener = null;
        if (nativeClient != 0) {
            release(nativeClient);
            nativeClient = 0;
        }
    }

    private native void release(long nativeClient);

    private native int connect(String host_ip, int port, long nativeClient);

    private native int send(String message, long nativeClient);

    private native long createClient(String url);

    private native void setConnectionTimeout(int timeout,long nativeClient);

    private native void setClientInfo(Map<String, String> info,long nativeClient);

    private native void notifyNetworkSwitch(int switchType,long nativeClient);

    private static native void setKCPLogPath(String logPath);

    public static native void releaseKCPLogPath();

    @Override
    public String getAddress() {
        return url;
    }

    @Override
    public String getClientName() {
        if (clientName == null)
            clientName = "BJKCPClient";
        return clientName;
    }

    @Override
    public BJNetworkClientType getClientType() {
        return BJNetworkClientType.KCP;
    }

    @Override
    public List<BJMessageBody> getRequestQueue() {
        // Returns a copy, so changing the list does not touch the messages waiting to be sent.
        return new ArrayList<BJMessageBody>(sendThread.pendingQueue);
    }

    @Override
    public BJNetworkClientState getState() {
        return state;
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(message, defaultRetryCount);
    }

    @Override
    public void setAddress(String address) {
        this.url = address;
    }

    @Override
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    @Override
    public void setListener(BJNetworkClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendMessage(String message, int retryCount) {
        // A negative count falls back to defaultRetryCount; null or empty messages are dropped
        // without notice.
        if (retryCount < 0)
            retryCount = defaultRetryCount;

        if (!TextUtils.isEmpty(message)) {
            sendThread.enqueue(message, retryCount);
        }
    }

    private void setState(BJNetworkClientState state) {
        // The listener hears only real changes, so setting Offline twice gives one callback.
        if (this.state == state)
            return;
        this.state = state;
        if (listener != null)
            listener.onStateChanged(this, this.state);
    }

    private static String resolveHost(String host) {
        String hostIP = null;
        // The lookup runs on the AsyncTask's background thread while get() waits for it; execute
        // returns the same task, so both cancel calls act on one object. An interrupt or a failed
        // lookup leaves hostIP null.
        AsyncTask<String, Integer, String> task0 = new HostResolveTask();
        AsyncTask<String, Integer, String> task = task0.execute(host);
        try {
            hostIP = task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        task.cancel(true);
        task0.cancel(true);

        return hostIP;
    }

    public static void initLogDir(Context context) {
        // Creates a "kcpLog" folder under the app's external files directory if needed and hands
        // its path to the native library.
        File files = new File(context.getExternalFilesDir(""), "kcpLog");
        if (!files.exists())
            files.mkdirs();
        setKCPLogPath(files.getAbsolutePath());
    }

    public void switchNetwork(int switchType) {
        // Uses the current handle, which is 0 after disconnect() until the next connect().
        notifyNetworkSwitch(switchType,nativeClient);
    }

    public void updateClientInfo(Map<String, String> info) {
        setClientInfo(info,nativeClient);
    }

    private static class HostResolveTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String hostIP = null;
            try {
                InetAddress address = InetAddress.getByName(strings[0]);
                // Gives the numeric address text; an unknown host leaves null.
                hostIP = address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return hostIP;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private class SendThread extends Thread implements Cloneable {

        /**
         * Shared between enqueue on caller threads and run(); take() blocks while it is empty.
         */
        private LinkedBlockingQueue<BJMessageBody> pendingQueue;

        private SendThread() {
            super("SendMessageThread");
            pendingQueue = new LinkedBlockingQueue<>();
            setDaemon(true);
        }

        public void enqueue(String message, int retryCount) {
            BJMessageBody body = new BJMessageBody(message, retryCount);
            body.retryCount = retryCount;
            pendingQueue.add(body);
        }

        @Override
        public void run() {
            BJMessageBody tmpBody = null;
            // Each pass sends the body taken in the pass before, then waits for the next one. A
            // failed send whose retryCount is still >= 0 is decremented and put back at the tail,
            // behind newer messages. With the default of 5, a message that always fails is sent 7
            // times (counts 5 down to -1) before onSentMessageFailure is called.
            while (!interrupted()) {
                if (tmpBody != null) {
                    int code = send(tmpBody.getContent(), nativeClient);
                    if (code != 0) {
                        if (tmpBody.retryCount >= 0) {
                            --tmpBody.retryCount;
                            pendingQueue.add(tmpBody);
                        } else {
                            if (listener != null)
                                listener.onSentMessageFailure(BJKCPClient.this, tmpBody);
                        }
                    }
                }
                try {
                    tmpBody = pendingQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt during take() ends the thread.
                    break;
                }
            }
        }


        @Override
        protected SendThread clone() {
            SendThread result = new SendThread();
            // The new daemon thread gets its own copy of the messages queued at this moment.
            result.pendingQueue = new LinkedBlockingQueue<>(pendingQueue);
            return result;
        }
    }

    /**
     * Used when a caller gives no count or a negative one; being static, a change affects every
     * client.
     */
    public static int defaultRetryCount = 5;



}
