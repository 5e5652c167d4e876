/*
 * Finds mirroring servers over UDP and asks one of them to start a mirror session, and shows the
 * Android dialogs around those steps. startDiscovery sends one query to broadcastAddress on a
 * worker thread and opens a device-list dialog straight away. Each ack is either handed to
 * serverFoundListener or registered in ClientRegistry and shown through deviceAdapter on the UI
 * thread. Picking a device either connects without a PIN or opens a PIN dialog, whose submit calls
 * startMirrorSession with the typed code. StartMirrorThread then sends the start command and,
 * depending on the reply's result code, opens TvRemoteActivity, shows a toast or asks for the PIN
 * again; targetHost and clientId are shared between that UI flow and the worker threads.
 */
package com.brinetix.tvmirrorclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import common.DiscoveryListener;
import common.ResourceLookup;
import app.mirror.DeviceInfo;
import app.mirror.MessageCodec;
import app.remote.ClientRegistry;
import utils.DeviceUtils;
import utils.DisplayUtils;
import utils.UdpClient;

public class TvMirrorClientManager {
    public String logTag = "TvMirrorClientManager";
    /**
     * The unicast query, the broadcast discovery and the start request all use this one UDP port;
     * each thread copies the value when it is constructed.
     */
    public int port = 28886;
    /**
     * startMirrorSession replaces this with "TMC_" plus DeviceUtils.getDeviceId before each start
     * request. StartMirrorThread reads the shared field, not a copy, both to build the request and
     * to open TvRemoteActivity.
     */
    public String clientId = "TMC_123456";
    /**
     * The address the discovery query is sent to; by default the limited broadcast address.
     */
    public String broadcastAddress = "255.255.255.255";
    /**
     * Created once in the constructor and shared by every worker thread to build requests and
     * parse replies.
     */
    public MessageCodec messageCodec;

    /**
     * Used for dialogs, toasts, resource strings and runOnUiThread. startDiscovery,
     * startMirrorSession and showPinCodeDialog return early when it is null.
     */
    public Activity activity;
    /**
     * Only showDeviceListDialog sets this. Until then, broadcast acks that arrive with no
     * serverFoundListener are dropped, because the UI-thread runnable checks this field for null.
     */
    public DeviceListAdapter deviceAdapter;
    /**
     * The host the PIN dialog submits to. startMirrorSession and showPinCodeDialog write it, and
     * PinCodeSubmitListener reads it.
     */
    public String targetHost;
    public DatagramSocket socket;

    /**
     * When this is set, broadcast acks go only to this listener and the device-list adapter is not
     * updated.
     */
    public ServerFoundListener serverFoundListener;
    /**
     * Only the unicast queryServer path reports to this listener; broadcast discovery never calls
     * it.
     */
    public DiscoveryListener discoveryListener;

    // 广播发现服务时的回调
    public interface ServerFoundListener {
        /**
         * Called on the discovery worker thread, not the UI thread, once for each ack received.
         */
        void onServerFound(String host, String name, boolean requirePinCode);
    }

    public TvMirrorClientManager(Activity activity) {
        this.activity = activity;
        messageCodec = new MessageCodec();
    }

    /**
     * 指定服务IP地址的查询方式，单播
     */
    public void queryServer(String host) {
        // Returns at once. The outcome arrives later through discoveryListener, on the worker
        // thread.
        QueryServerThread thread = new QueryServerThread(host, port);
        thread.start();
    }

    /**
     * 广播方式查询服务，
     */
    public void startDiscovery() {
        if (activity == null) {
            return;
        }

        // The caller must be on a thread that can show dialogs, normally the UI thread, because
        // showDeviceListDialog builds and shows an AlertDialog here while discovery runs on its
        // own thread.
        BroadcastDiscoveryThread thread = new BroadcastDiscoveryThread(port);
        thread.start();
        showDeviceListDialog(activity);
    }

    public void setServerFoundListener(ServerFoundListener listener) {
        this.serverFoundListener = listener;
    }

    public void setDiscoveryListener(DiscoveryListener discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    /**
     * 连接到指定服务器，没有pin即直接开始镜像，有pin需要用户输入
     */
    public void connect(String host) {
        // Always starts without a PIN. If the reply's result code is 404, StartMirrorThread shows
        // the PIN dialog for this host.
        startMirrorSession(host, null);
    }

    /**
     * 连接到制定服务器。无pin码，pinCode is null
     */
    public void startMirrorSession(String host, String pinCode) {
        if (activity == null) return;

        targetHost = host;
        // Rebuilt on every call. For example, a device id of "abc" gives "TMC_abc".
        clientId = "TMC_" + DeviceUtils.getDeviceId(activity);
        StartMirrorThread thread = new StartMirrorThread(host, port, pinCode);
        thread.start();
    }

    //-------------------------- 查寻线程 -------------------------------
    /**
     * 专门的查寻的线程，用于发送查询消息和
     * 创建这样的线程，查询发现，以及结果处理回调。
     */
    public class QueryServerThread extends Thread {
        public String host;
        public int port;

        public QueryServerThread(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            super.run();
            String request = messageCodec.buildQueryCommand();

            UdpClient udp = null;
            try {
                udp = new UdpClient();
                // Only one datagram is sent. The loop below never resends; it only waits for
                // further replies.
                udp.send(host, port, request.getBytes());

                // Each receive waits at most 2000 ms, and the timeout exception is caught by the
                // inner catch, which ends the loop.
                udp.socket.setSoTimeout(2000);
                // Reads at most 3 replies. A reply of another type uses up one read, and an ack
                // sets the counter to 0 to stop. If three non-ack replies arrive, the loop ends
                // with no callback at all.
                int replyRetry=3;
                while(replyRetry>0) {
                    replyRetry--;
                    try {
                        DatagramPacket reply = udp.receive();
                        String replyMessage = new String(reply.getData(), 0, reply.getLength());
                        String remoteHost = reply.getAddress().getHostAddress();
                        String messageType = messageCodec.parseCommand(replyMessage);
                        if ("query-mirrorsrv-ack".equals(messageType)) {
                            String name = messageCodec.readString(replyMessage, "srv-name");
                            boolean require_pincode = messageCodec.readBoolean(replyMessage, "require_pincode");
                            if (discoveryListener != null) {
                                discoveryListener.onQueryResult(remoteHost,
                                        true,
                                        name,
                                        require_pincode);
                            }
                            replyRetry =0;
                        }
                    } catch (Exception e) {
                        if (discoveryListener != null) {
                            discoveryListener.onQueryResult(host, false, null, false);
                        }
                        // 超时或出错时结束等待
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The socket is closed whether or not a reply came.
                if (udp != null) udp.close();
            }
        }
    }
    /**
     * 通过发送广播消息，发现服务
     */
    public class BroadcastDiscoveryThread extends Thread {
        public int port;

        public BroadcastDiscoveryThread(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            super.run();
            String request = messageCodec.buildQueryCommand();

            UdpClient udp = null;
            try {
                // 广播消息
                udp = new UdpClient();
                // Sent to broadcastAddress, by default the limited broadcast address, so it reaches
                // only the local subnet.
                udp.send(broadcastAddress, port, request.getBytes());

                // Each wait is 3000 ms and up to 16 replies are read. A round therefore ends 3 s
                // after the last reply, or after about 16 × 3 s = 48 s if replies keep arriving
                // just under the timeout.
                udp.socket.setSoTimeout(3000);
                // Unlike the unicast query, an ack does not stop this loop, so several servers can
                // answer the same broadcast. Only a timeout, an error or the 16-read cap ends it.
                int replyRetry = 16;
                while (replyRetry > 0) {
                    replyRetry--;
                    try {
                        DatagramPacket reply = udp.receive();
                        String replyMessage = new String(reply.getData(), 0, reply.getLength());
                        // The reply's source address is what gets reported, not the broadcast
                        // address the query was sent to.
                        String remoteHost = reply.getAddress().getHostAddress();
                        String messageType = messageCodec.parseCommand(replyMessage);
                        if ("query-mirrorsrv-ack".equals(messageType)) {
                            String name = messageCodec.readString(replyMessage, "srv-name");
                            boolean require_pincode = messageCodec.readBoolean(replyMessage, "require_pincode");
                            // 每个应答都触发回调，将会收到多次回调
                            if (serverFoundListener != null) {
                                serverFoundListener.onServerFound(remoteHost, name, require_pincode);
                            } else {
                                // Without a listener, ClientRegistry and the adapter are only
                                // changed on the UI thread, where notifyDataSetChanged must run
                                // for the list view.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (deviceAdapter != null) {
                                            DeviceInfo deviceInfo = new DeviceInfo(remoteHost, name, require_pincode);
                                            ClientRegistry.register(deviceInfo);
                                            deviceAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // 超时或出错时结束等待
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (udp != null) udp.close();
            }
        }
    }

    /**
     * 开始镜像请求线程
     */
    public class StartMirrorThread extends Thread {
        public String host;
        public int port;
        public String pinCode;

        public StartMirrorThread(String host, int port, String pinCode) {
            this.host = host;
            this.port = port;
            this.pinCode = pinCode;
        }

        @Override
        public void run() {
            super.run();
            // pinCode is passed through as given; it is null when connecting without a PIN.
            String request = messageCodec.buildStartCommand(pinCode, clientId);

            UdpClient udp = null;
            try {
                udp = new UdpClient();
                udp.send(host, port, request.getBytes());

                udp.socket.setSoTimeout(2000);
                int replyRetry=3;
                while(replyRetry>0) {
                    replyRetry--;
                    try {
                        DatagramPacket reply = udp.receive();
                        String replyMessage = new String(reply.getData(), 0, reply.getLength());
                        String messageType = messageCodec.parseCommand(replyMessage);
                        // Replies of any other type use up one of the 3 reads and are ignored.
                        if ("start-mirror-ack".equals(messageType)) {
                            String sessionId = messageCodec.readString(replyMessage, "ssession-id");
                            String resultCode = messageCodec.readString(replyMessage, "result-code");

                            // A result code other than 200, 503 or 404 ends the wait with no toast
                            // and no activity.
                            if ("200".equals(resultCode)) {
                                TvRemoteActivity.start(activity, host, clientId, sessionId);
                            } else if ("503".equals(resultCode)) {
                                showToast(activity, activity.getResources().getString(TvMirrorResourceIds.StringResourceIds.tv_mirror_max_conn_limited));
                            } else if ("404".equals(resultCode)) {
                                // A 404 shows the PIN-error toast and then reopens the PIN dialog
                                // for the same host. That dialog is moved to the UI thread because
                                // this worker thread cannot build it.
                                showToast(activity, activity.getResources().getString(TvMirrorResourceIds.StringResourceIds.tv_mirror_pincode_err));
                                if (null != activity) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPinCodeDialog(StartMirrorThread.this.host);
                                        }
                                    });
                                }
                            }
                            replyRetry =0;
                        }
                    } catch (Exception e) {
                        // If no ack arrives within 2000 ms, or a reply fails to parse, the
                        // network-error toast is shown once and the wait ends.
                        showToast(activity, activity.getResources().getString(TvMirrorResourceIds.StringResourceIds.tv_mirror_network_err));
                        // 超时或出错时结束等待
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (udp != null) udp.close();
            }
        }
    }


    //--------------------------以下为界面处理----------------------------------------------------
    public final void showDeviceListDialog(final Activity activity ) {
        // The layout is inflated without a parent. The dialog supplies its window, and its height
        // is capped later by the layout listener.
        final View dialogView = LayoutInflater.from(activity).inflate(TvMirrorResourceIds.LayoutResourceIds.tvc_device_list_dialog, null);

        ListView deviceList = dialogView.findViewById(TvMirrorResourceIds.ViewResourceIds.deviceList);
        // The empty view is shown while the adapter has no items, for example before any ack
        // arrives or just after a refresh.
        deviceList.setEmptyView(dialogView.findViewById(TvMirrorResourceIds.ViewResourceIds.empty));
        String Equipment_name = ResourceLookup.getEquipmentName();
        if (Equipment_name != null) {
            ((TextView) dialogView.findViewById(TvMirrorResourceIds.ViewResourceIds.Eqname)).setText(Equipment_name);
        }
        // The adapter is kept in deviceAdapter so that the broadcast thread and the refresh button
        // can notify it after ClientRegistry changes. Each new dialog replaces the previous
        // adapter.
        deviceList.setAdapter(deviceAdapter = new DeviceListAdapter(activity, ClientRegistry.getClients()));

        dialogView.findViewById(TvMirrorResourceIds.ViewResourceIds.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears every registered device and hides the button for 2000 ms, so it
                // cannot be pressed again during that time. It then starts a fresh broadcast
                // round.
                ClientRegistry.clear();
                deviceAdapter.notifyDataSetChanged();

                dialogView.findViewById(TvMirrorResourceIds.ViewResourceIds.refresh).setVisibility(View.GONE);
                dialogView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogView.findViewById(TvMirrorResourceIds.ViewResourceIds.refresh).setVisibility(View.VISIBLE);
                    }
                }, 2000);
                BroadcastDiscoveryThread thread = new BroadcastDiscoveryThread(port);
                thread.start();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(dialogView);
        dialog.show();
        // This is applied after show() so that the 320 dp width, converted to pixels by
        // DisplayUtils, is not reset when the dialog lays out its window.
        dialog.getWindow().setLayout(DisplayUtils.dpToPx(activity, 320.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Caps the content at 1000 pixels. A measured height of 1200 is replaced with
                // fixed FrameLayout params of 1000, which triggers one more layout that stays
                // within the cap.
                int deviceListHeight = dialogView.getHeight();
                if (deviceListHeight > 1000) {
                    dialogView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
                }
            }
        });
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // connect to device
                Object object = deviceAdapter.getItem(position);
                if (object == null) {
                    return;
                }
                DeviceInfo deviceInfo = (DeviceInfo) object;
                final String host = deviceInfo.address;
                // Servers that reported require_pincode get the PIN dialog first; all others
                // connect without a PIN.
                if (deviceInfo.requirePinCode) {
                    // asking pin code and then decide whether start mirror session. 提示pIN
                    if (null != TvMirrorClientManager.this.activity) {
                        TvMirrorClientManager.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPinCodeDialog(host);
                            }
                        });
                    }
                } else {
                    connect(host);
                }
                // The list dialog is closed in both branches, after the PIN dialog or the
                // connection has been started.
                dialog.cancel();
            }
        });
    }

    public final void showToast(final Context context, final String text) {
        // Toasts need a Looper thread, so each call posts the toast to the main thread's loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public class PinCodeSubmitListener implements PinCodeInputDialog.PinCodeListener {

        @Override
        public boolean onSubmit(androidx.appcompat.app.AlertDialog alertDialog, String content) {
            // Uses the targetHost field rather than a host captured when the listener was created.
            // It therefore submits to whichever host last opened the PIN dialog or started a
            // session.
            startMirrorSession(targetHost, content);
            return false;
        }
    }

    public final void showPinCodeDialog(String host) {
        if (null == activity) {
            return;
        }
        // Stored here because PinCodeSubmitListener reads the host from this field when the user
        // submits.
        targetHost = host;
        try {
            PinCodeInputDialog builder = new PinCodeInputDialog(activity);
            builder.setTitle(activity.getResources().getString(TvMirrorResourceIds.StringResourceIds.tvc_pin_code_hint_text));
            builder.listener = new PinCodeSubmitListener();
            builder.show();
        } catch (Exception e) {
        }
    }

}
