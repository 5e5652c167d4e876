/*
 * Discovers receivers on the Wi-Fi network in timed rounds using JmDNS, plus a TCP probe of an
 * address guessed from the Wi-Fi IP. startDiscovery posts MSG_START_SEARCH to a handler thread,
 * which clears old results and hands registration to the executor. That task schedules
 * MSG_REGISTER after 1 second for the probe, creates a JmDNS instance on a local IPv4 address,
 * listens for serviceType and schedules MSG_STOP_SEARCH 4 seconds later. The stop message reports
 * the collected set and closes JmDNS; a non-null jmDNS is what refuses a new round meanwhile. The
 * multicast lock is taken once, when the singleton is built.
 */
package app.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.peldazo.eshowmedia.service.MediaService;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import callback.DiscoveryCallback;
import app.settings.AppConstants;
import app.mirror.DeviceInfo;
import network.NetworkStatus;
import res.R;

// 发现其他设备
public class DiscoveryManager {

    public static final int MSG_START_SEARCH = 1;
    public static final int MSG_STOP_SEARCH = 2;
    public static final int MSG_REGISTER = 3;
    /**
     * Milliseconds between adding the service listener and MSG_STOP_SEARCH, the window in which
     * removal events are collected.
     */
    public static final int RESOLVE_DELAY_MS = 4000;
    public static DiscoveryManager instance;
    /**
     * Result of the latest gateway probe; cleared at each start and set by MSG_REGISTER, possibly
     * to null.
     */
    public DeviceInfo discoveredService;
    public ServiceListener serviceListener;
    //回调接口对象
    public DiscoveryCallback listener;
    public JmDNS jmDNS;
    public Handler handler;
    /**
     * Registration and unregistration run on these pool threads rather than on the handler thread.
     */
    public ExecutorService executor;
    public String lockTag = "Locker";
    public String serviceName = "NSD";
    public String serviceType = "_eshow._tcp.local.";
    /**
     * Written by JmDNS listener threads and read or cleared on the handler thread, so each access
     * synchronizes on the set itself.
     */
    public HashSet<DeviceInfo> discoveredServices;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Set as a side effect of isRouterReachable and then used as the address of the local
     * DeviceInfo.
     */
    public String localIp;

    /**
     * The handler thread is started before the handler is built on its looper, and the lock taken
     * here is held until releaseMulticastLock.
     */
    public DiscoveryManager() {
        executor = Executors.newFixedThreadPool(5);
        HandlerThread thread = new HandlerThread("BonjourHandler");
        thread.start();
        handler = new DiscoveryHandler(thread.getLooper());
        discoveredServices = new HashSet<>();
        acquireMulticastLock();
    }

    public static DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    /**
     * Blocks for up to the 1000 ms connect timeout; returns an entry, named by the app brand plus
     * _RECV, only when a TCP connection to the guessed address on serverPort succeeds.
     */
    public final DeviceInfo buildLocalService() {
        if (isRouterReachable()) {
            String deviceName = AppConstants.getAppBrand() + "_RECV";
            return new DeviceInfo(localIp, deviceName);
        }
        return null;
    }

    /**
     * While a round is open (jmDNS set) this returns without calling back or replacing the
     * listener; a start message still queued is dropped, so rapid calls collapse into one round
     * that uses the latest callback.
     */
    public void startDiscovery(DiscoveryCallback callback) {
        if (!NetworkStatus.getInstance().isWifiConnected()) {
            callback.onError(MediaService.getAppContext().getResources().getString(R.string.wifistatus_text_title));
            return;
        }
        if (jmDNS != null) {
            return;
        }
        if (handler.hasMessages(MSG_START_SEARCH)) {
            handler.removeMessages(MSG_START_SEARCH);
        }
        listener = callback;
        handler.sendEmptyMessage(MSG_START_SEARCH);
    }

    /**
     * Any failure, including refusal, unknown host or timeout, comes back as false rather than an
     * exception.
     */
    public final boolean isReachable(String ip, int port, int timeout) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeout);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Walks interfaces and their addresses in the order the system lists them and returns the
     * first that is not IPv6, loopback or link-local; null when none qualifies or enumeration
     * fails.
     */
    public final InetAddress findLocalAddress() {
        try {
            // 枚举本机的所有网络接口
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    // 查找inetAddress是一个ipv4地址
                    if (!(address instanceof Inet6Address) && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the first three octets of the Wi-Fi address and puts .1 last. The int holds its lowest
     * byte first, so 0x6401A8C0 gives 192, 168 and 1 and the result 192.168.1.1. When Wi-Fi is
     * disabled, a fixed address is returned instead.
     */
    public final String getWifiIpAddress() {
        String ipStr = "";
        WifiManager mWifiManager = (WifiManager) MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            ipStr = "192.168.118.1";
        } else {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            ipStr = (ip & 0xFF) + "." +
                    ((ip >> 8) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + ".1";
        }
        return ipStr;
    }

    public final boolean isRouterReachable() {
        localIp = getWifiIpAddress();
        return isReachable(localIp, AppConstants.serverPort, 1000);
    }

    /**
     * MSG_REGISTER is posted before anything can fail, so the probe runs even without a local
     * address. In that case, or if JmDNS.create throws, no listener is added and no stop is
     * scheduled, and jmDNS stays null so a later start is accepted.
     */
    public final void registerService() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(MSG_REGISTER, 1000);
                InetAddress inetAddress = findLocalAddress();
                if (inetAddress == null) {
                    return;
                }
                try {
                    jmDNS = JmDNS.create(inetAddress, "search");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener gets the shared set, so the entries it records are what
                // MSG_STOP_SEARCH reports.
                serviceListener = new DiscoveryListener(listener, discoveredServices);
                if (jmDNS != null) {
                    jmDNS.addServiceListener(serviceType, serviceListener);
                    handler.sendEmptyMessageDelayed(MSG_STOP_SEARCH, RESOLVE_DELAY_MS);
                }
            }
        });
    }

    /**
     * Removing the listener before close stops further callbacks; clearing jmDNS afterward is what
     * lets startDiscovery begin a new round.
     */
    public final void unregisterService() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (jmDNS != null) {
                    if (serviceListener != null) {
                        jmDNS.removeServiceListener(serviceType, serviceListener);
                        serviceListener = null;
                    }
                    try {
                        jmDNS.close();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                    jmDNS = null;
                }
            }
        });
    }

    public final void acquireMulticastLock() {
        WifiManager wifi = (WifiManager) MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock(MediaService.getAppContext().getPackageName());
        // With reference counting each acquire needs its own release; this class acquires only
        // here.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    /**
     * An exception from release is printed rather than thrown, and the field is cleared either
     * way, so a second call does nothing.
     */
    public final void releaseMulticastLock() {
        try {
            if (multicastLock != null) {
                multicastLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        multicastLock = null;
    }

    /**
     * Runs on the single BonjourHandler thread, so the start, register and stop cases never
     * overlap.
     */
    public final class DiscoveryHandler extends Handler {

        public DiscoveryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SEARCH:
                    // Results from the previous search are dropped before a new one is registered;
                    // the set is locked, as the jmDNS threads add to it.
                    synchronized (discoveredServices) {
                        discoveredServices.clear();
                    }
                    discoveredService = null;
                    // time to start
                    if (listener == null) {
                        return;
                    }
                    registerService();
                    break;
                case MSG_STOP_SEARCH:
                    // time to stop and callback
                    synchronized (discoveredServices) {
                        // An empty round produces no onDevicesUpdated call.
                        if (discoveredServices.size() > 0) {
                            // not null and notify, with a copy the jmDNS threads do not touch
                            listener.onDevicesUpdated(new HashSet<>(discoveredServices));
                        }
                    }
                    unregisterService();
                    break;
                case MSG_REGISTER:
                    // The probe blocks this thread for up to a second, which can delay a stop
                    // message queued behind it.
                    discoveredService = buildLocalService();
                    if (discoveredService != null) {
                        listener.onDeviceFound(discoveredService);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 用于接收serviceListener中服务的回调
    public class DiscoveryListener implements ServiceListener {

        //接口
        public DiscoveryCallback listener;
        //接收从serviceListener中传递过来的服务的容器
        public HashSet<DeviceInfo> services;

        public DiscoveryListener(DiscoveryCallback listener, HashSet<DeviceInfo> services) {
            this.listener = listener;
            this.services = services;
        }

        // 找到的设备立即回调
        @Override
        public void serviceResolved(ServiceEvent ev) {
            // Reported at once and not added to the set; only the first address is used, and both
            // name and address must be present.
            String name = null, ipAddress = null;
            name = ev.getInfo().getName();
            if (ev.getInfo().getInetAddresses() != null && ev.getInfo().getInetAddresses().length > 0) {
                ipAddress = ev.getInfo().getInetAddresses()[0].getHostAddress();
            }
            if (null != ipAddress && null != name) {
                DeviceInfo service = new DeviceInfo(ipAddress, name);
                listener.onDeviceFound(service);
            }
        }

        // 收集设备，搜索结束时统一回调
        @Override
        public void serviceRemoved(ServiceEvent ev) {
            // Unlike serviceResolved, a missing name is still collected; the entry is kept only when an address
            // exists.
            String ipAddress = null;
            String name = null;
            name = ev.getInfo().getName();
            if (ev.getInfo().getInetAddresses() != null && ev.getInfo().getInetAddresses().length > 0) {
                ipAddress = ev.getInfo().getInetAddresses()[0].getHostAddress();
            }
            if (ipAddress != null) {
                DeviceInfo service = new DeviceInfo(ipAddress, name);
                synchronized (services) {
                    services.add(service);
                }
            }
        }

        @Override
        public void serviceAdded(ServiceEvent ev) {
            // Asking JmDNS to resolve the added service is what leads to serviceResolved; nothing
            // is requested once the round's jmDNS has been cleared.
            if (jmDNS != null) {
                // The final argument is passed as 1 to requestServiceInfo.
                jmDNS.requestServiceInfo(ev.getType(), ev.getName(), 1);
            }
        }

    }
}
