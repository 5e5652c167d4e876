package app.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.peldazo.eshowmedia.service.MediaService;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONObject;

import callback.DiscoveryCallback;
import app.settings.AppConstants;
import app.mirror.DeviceInfo;
import network.NetworkStatus;
import res.R;

public class DeviceSearcher {

    public static DeviceSearcher instance;

    /**
     * Socket of the latest search; the next search closes it, which makes the previous receiver's
     * receive throw and end that thread.
     */
    public MulticastSocket socket;

    //组播地址
    public final String multicastAddress = "224.0.1.2";

    public InetAddress groupAddress;

    public WifiManager.MulticastLock multicastLock;

    public final int port = 50000;

    public WifiManager wifiManager;
    public DeviceSearcher() {

    }

    /**
     * Created on the first call and reused afterward, so every search shares the socket field
     * above.
     */
    public static DeviceSearcher getInstance() {
        if (instance == null) {
            instance = new DeviceSearcher();
        }
        return instance;
    }

    /**
     * Serializes four fixed keys into one JSON object; only Odm_Name varies, carrying the app
     * brand.
     */
    public final String buildSearchMessage() throws Exception {
        String deviceName = AppConstants.getAppBrand();
        JSONObject msgContext = new JSONObject();
        msgContext.put("MsgName", "SearchDevice");
        msgContext.put("Device_Type", "DeviceManagerSoftware");
        msgContext.put("Odm_Name", deviceName);
        msgContext.put("Product_Id", "ACMECO");
        return msgContext.toString();
    }

    /**
     * Calls onError and returns at once when Wi-Fi is not connected or the socket cannot be set
     * up; otherwise onDeviceFound is called from the receiver thread once per acknowledgment,
     * repeats from the same device included.
     */
    public void search(final DiscoveryCallback callback) {
        if (!NetworkStatus.getInstance().isWifiConnected()) {
            callback.onError(MediaService.getAppContext().getResources().getString(R.string.wifistatus_text_title));
            return;
        }
        //获得WifiManager对象
        wifiManager = (WifiManager) MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //获得WifiManager.MulticastLock对象
        multicastLock = wifiManager.createMulticastLock("Device");
        // Acquired before the socket joins the group; it is released by the catch below, or by the
        // sender thread after its single send, not when the receiver stops.
        multicastLock.acquire();
        try {
            groupAddress = InetAddress.getByName(multicastAddress);
            // A socket setup failure releases the lock and is reported; no thread is started.
            if (socket != null) socket.close();
            socket = new MulticastSocket(port);
            socket.joinGroup(groupAddress);
        } catch (Exception e) {
            e.printStackTrace();
            multicastLock.release();
            callback.onError(MediaService.getAppContext().getResources().getString(R.string.connect_net));
            return;
        }
        final MulticastSocket receiveSocket = socket;
        // This search's own lock, so a later search's lock is not the one this sender releases.
        final WifiManager.MulticastLock searchLock = multicastLock;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ssidName = "";
                    String ipadress = "";
                    String response = "";
                    JSONObject jResponseData;
                    // A datagram longer than 1024 bytes is cut to the buffer size by receive.
                    byte[] buf = new byte[1024];
                    // Loops until receive throws, which it does once the next search closes this
                    // search's socket.
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        receiveSocket.receive(packet);
                        // Only the received length of the reused buffer is decoded, so no tail
                        // bytes of an earlier, longer reply are kept.
                        response = new String(packet.getData(), 0, packet.getLength()).trim();
                        try {
                            jResponseData = new JSONObject(response);
                        } catch (org.json.JSONException e) {
                            // A datagram that is not JSON is skipped; later replies are still read.
                            continue;
                        }
                        // optString yields an empty string for a missing key, so an ack without
                        // Wired_IpAddr or Wifi_SSID is still reported, with empty fields.
                        String msgName = jResponseData.optString("MsgName");
                        ssidName = jResponseData.optString("Wifi_SSID");
                        ipadress = jResponseData.optString("Wired_IpAddr");
                        // Any other MsgName, including a SearchDevice request arriving on the
                        // group, is ignored.
                        if (!msgName.equals("SearchDeviceAck")) {
                            continue;
                        }
                        // Address goes first and SSID second, the same argument order
                        // DiscoveryManager uses for address and name.
                        DeviceInfo deviceinfo = new DeviceInfo(ipadress, ssidName);//记录设备名称和ip
                        callback.onDeviceFound(deviceinfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Sends exactly one request per search, with no retry, from the same socket the receiver
        // reads, so unicast replies to that port reach the receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = buildSearchMessage().getBytes();

                        DatagramPacket packet_s = new DatagramPacket(buf, buf.length);
                        // Destination is the group address on port 50000, the port this socket is
                        // bound to.
                        packet_s.setAddress(groupAddress);
                        packet_s.setPort(port);
                        receiveSocket.send(packet_s);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //释放组播锁
                    if (null != searchLock) {
                        searchLock.release();
                    }
                }
            }
        }).start();
    }
}
