/*
 * Saves a Wi-Fi network configuration with WifiManager and then enables it on a background thread.
 * That thread blocks on a lock condition until a network-state broadcast confirms the wanted SSID,
 * or until ten seconds pass. Each connect method starts a worker that waits for Wi-Fi readiness
 * through WifiAdmin, registers ConnectReceiver, runs enableAndAwait or configureAndAwait, reports
 * to the callback and unregisters the receiver. The receiver and the waiting thread share
 * connected, errorCode, lock and condition. The static connecting flag stops a new attempt from
 * starting while one is running.
 */
package com.syvara.wificonnhelperlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.brinetix.sender.component.AppResources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wifi.ConnectCallback;
import app.wifi.SecurityType;

import model.WifiTarget;

public class WifiConnector {
	public String tag = WifiConnector.class.getName();

	/**
	 * Set by the receiver while it holds the lock, and read by the waiter after await returns; it
	 * stays false on timeout.
	 */
	public boolean connected = false;
	public Lock lock;
	public Condition condition;
	/**
	 * A value of -1 means no error was seen; this value is passed to onConnectFailure.
	 */
	public int errorCode = -1;

	public Context context;
	public WifiManager wifiManager;
	public WifiAdmin wifiAdmin;
	public String ssid;
	/**
	 * Holds the id from addNetwork, which enableNetwork then uses; it is -1 until a network is
	 * added.
	 */
	public int networkId = -1;
	public ConnectReceiver receiver;
	public WifiConfiguration config;
	public WifiTarget target;
	public String key;

	public static WifiConnector instance;
	/**
	 * Static and volatile, so an attempt running on any instance blocks new attempts on every
	 * instance, across threads.
	 */
	public static volatile boolean connecting = false;

	/**
	 * Each call replaces the static instance with a new connector.
	 */
	public static WifiConnector createInstance(Context context) {
		instance = new WifiConnector(context);
		return instance;
	}

	public class ConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				return;
			}

			lock.lock();
			// An authentication error is only recorded here; it does not wake the waiter, so the
			// attempt still runs until timeout and then reports this code.
			if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
				errorCode = WifiManager.ERROR_AUTHENTICATING;
			}

			NetworkInfo mWifiNetworkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Only a CONNECTED state goes on to the SSID check; any other state leaves the waiter
			// blocked.
			if (!mWifiNetworkInfo.getState().equals(
					NetworkInfo.State.DISCONNECTED)
					&& mWifiNetworkInfo.getState().equals(
					NetworkInfo.State.CONNECTED)) {
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				if (wifiinfo == null) {
					connected = false;
					// With no connection info, the waiter wakes with connected false, so the
					// attempt fails before the timeout.
					condition.signalAll();
				} else {
					// Strips the double quotes around the reported SSID, so "\"Home\"" becomes
					// Home and can match the unquoted ssid field set by setSsid.
					String ssidOfConnected = wifiinfo.getSSID().replace("\"", "");
					if (ssidOfConnected.equals(ssid)) {
						// The waiter is woken only once the supplicant has COMPLETED; earlier
						// states keep it waiting.
						if (wifiinfo.getSupplicantState() == SupplicantState.COMPLETED) {
							connected = true;
							condition.signalAll();
						}
					}
				}
			}
			lock.unlock();
		}
	}

	public WifiConnector(Context context) {
		super();
		this.context = context;
		lock = new ReentrantLock();
		condition = lock.newCondition();

		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		wifiAdmin = new WifiAdmin(this.context);
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
	 * logged here, and receiver keeps its value.
	 */
	public void unregisterStateReceiver() {
		try {
			if (context != null && receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * Adds config and keeps its old networkId if addNetwork returns -1. Priority becomes the
	 * highest saved priority plus ten (for example, max 5 gives 15), which ranks it above the
	 * others, and connected is cleared.
	 */
	public void saveNetwork() {
		int oldid = config.networkId;
		networkId = wifiManager.addNetwork(config);
		if (networkId == -1) {
			networkId = oldid;
		}
		int maxPriority = wifiAdmin.getMaxPriority() + 10;
		config.networkId = networkId;
		config.priority = maxPriority;
		wifiManager.updateNetwork(config);
		connected = false;
		wifiManager.saveConfiguration();
	}

	public WifiConnector setTarget(WifiTarget target) {
		this.target = target;
		return this;
	}

	public WifiConnector setConfig(WifiConfiguration config) {
		this.config = config;
		return this;
	}

	public WifiConnector createAndSaveNetwork() {
		// Removes any saved entry for this SSID first, so the new configuration does not sit
		// beside an old one.
		wifiAdmin.removeExistingConfig(target.getScanResult().SSID);
		config = new WifiConfiguration();
		// WifiConfiguration takes the SSID and text keys inside double quotes.
		config.SSID = "\"" + target.getScanResult().SSID + "\"";
		SecurityType sType = wifiAdmin.getSecurityType(target.getScanResult());
		// WEP puts the password in key slot 0, OPEN clears every allowed set and allows only
		// KeyMgmt.NONE, and any other type is set up as a pre-shared key.
		if (sType == SecurityType.WEP) {
			config.wepKeys[0] = "\"" + target.getPassword() + "\"";
			config.wepTxKeyIndex = 0;
			config.status = WifiConfiguration.Status.ENABLED;
		} else if (sType == SecurityType.OPEN) {
			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + target.getPassword() + "\"";
			config.status = WifiConfiguration.Status.ENABLED;
		}
		// addNetwork returns -1 on failure, and that value is kept as is for enableNetwork.
		networkId = wifiManager.addNetwork(config);

		config.networkId = networkId;
		// Priority is the highest saved priority plus one, so this network ranks above the others.
		config.priority = wifiAdmin.getMaxPriority() + 1;
		wifiManager.updateNetwork(config);
		wifiManager.saveConfiguration();
		return this;
	}

	/**
	 * Saves a network for target, then fires the connect without waiting. If the method lookup
	 * fails, connect stays null and the invoke is skipped.
	 */
	public void connectViaReflection() {
		createAndSaveNetwork();
		// Calls the hidden WifiManager.connect(WifiConfiguration, ActionListener)
		Class<? extends WifiManager> cls = wifiManager.getClass();
		Method connect = null;
		try {
			connect = cls.getMethod("connect", WifiConfiguration.class,
					Class.forName("android.net.wifi.WifiManager$ActionListener"));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (connect != null) {
				// A null ActionListener means the outcome of this call is not reported back.
				connect.invoke(wifiManager, config, null);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses config from setConfig and networkId from an earlier saveNetwork. onConnectStart runs on
	 * the caller's thread, while success or failure runs on the worker thread.
	 */
	public void connectWithCallback(final ConnectCallback callback) {
		if (!connecting) {
			wifiAdmin.prepareConnect();
			callback.onConnectStart(config.SSID, config.BSSID);
			// The flag is set before the thread starts, so a second call made right away is
			// refused.
			connecting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					wifiAdmin.waitForWifiReady();
					// The receiver is registered before enableNetwork, so a quick state broadcast
					// is not missed.
					registerStateReceiver();
					if (enableAndAwait()) {
						callback.onConnectSuccess(config.SSID, config.BSSID);
					} else {
						callback.onConnectFailure(config.SSID, config.BSSID, errorCode);
					}
					unregisterStateReceiver();
					connecting = false;
				}
			}).start();
		} else {
			// While an attempt is in progress, a toast is shown and the callback is not called.
			Toast.makeText(
					context,
					context.getResources().getString(
							AppResources.Strings.connecting), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same flow as connectWithCallback, but the network is built from target inside the worker,
	 * and its scan result supplies the SSID and BSSID for the callbacks.
	 */
	public void connectTargetWithCallback(final ConnectCallback callback) {
		if (!connecting) {
			wifiAdmin.prepareConnect();
			callback.onConnectStart(target.getScanResult().SSID, target.getScanResult().BSSID);
			connecting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					wifiAdmin.waitForWifiReady();
					registerStateReceiver();
					if (configureAndAwait()) {
						callback.onConnectSuccess(target.getScanResult().SSID, target.getScanResult().BSSID);
					} else {
						callback.onConnectFailure(target.getScanResult().SSID, target.getScanResult().BSSID, errorCode);
					}
					unregisterStateReceiver();
					connecting = false;
				}
			}).start();
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(
							AppResources.Strings.connecting), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public final boolean enableAndAwait() {
		connected = false;
		errorCode = -1;
		// The lock is taken before enableNetwork, so the receiver, which needs the lock, cannot
		// signal until await has released it.
		lock.lock();
		wifiManager.enableNetwork(networkId, true);
		try {
			// await ends early when signalled, or after 10 seconds; on interrupt, the current
			// value of connected is returned.
			condition.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return connected;
	}

	public final boolean configureAndAwait() {
		// Builds and saves the network from target before the same enable-and-wait step as
		// enableAndAwait.
		createAndSaveNetwork();
		lock.lock();
		connected = false;
		errorCode = -1;
		wifiManager.enableNetwork(networkId, true);
		try {
			condition.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return connected;
	}

	public final void registerStateReceiver() {
		// If a receiver is already registered, nothing happens, so repeated calls register it just
		// once.
		if (receiver == null) {
			receiver = new ConnectReceiver();
			context.registerReceiver(receiver, new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}
	}
}
