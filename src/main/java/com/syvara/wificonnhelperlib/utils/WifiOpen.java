/*
 * Turns Wi-Fi on if it is off and reports the outcome to an OpenCallback from a background thread.
 * openWifi starts the thread, which registers OpenReceiver, calls setWifiEnabled and waits up to
 * TIMEOUT_SECONDS for the receiver to see WIFI_STATE_ENABLED, then unregisters. The opening flag
 * turns away overlapping calls with a toast.
 */
package com.syvara.wificonnhelperlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.brinetix.sender.component.AppResources;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wifi.OpenCallback;

public class WifiOpen {
	public final static String TAG = "WifiOpen";
	public final static int TIMEOUT_SECONDS = 10;

	public Context context;
	public WifiManager wifiManager;
	public boolean enabled = false;
	public volatile boolean opening = false;
	public Lock lock;
	public Condition condition;
	public OpenReceiver receiver;

	public WifiOpen(Context context) {
		super();
		this.context = context;

		lock = new ReentrantLock();
		condition = lock.newCondition();
		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns true at once if Wi-Fi is already on. Otherwise it holds the lock from before
	 * setWifiEnabled, so the receiver's signal cannot come before await, and it returns enabled,
	 * which stays false on timeout.
	 */
	public final boolean enableWifiAndAwait() {
		enabled = false;
		lock.lock();
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			try {
				condition.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			lock.unlock();
			return enabled;
		}
		lock.unlock();
		return true;
	}

	public class OpenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				return;
			}
			lock.lock();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent
						.getIntExtra(
								WifiManager.EXTRA_WIFI_STATE,
								WifiManager.WIFI_STATE_UNKNOWN);
				// Intermediate states such as WIFI_STATE_ENABLING do not wake the waiter.
				if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					enabled = true;
					condition.signalAll();
				}
			}
			lock.unlock();
		}
	}

	public void openWifi(final OpenCallback callback) {
		if (!opening) {
			opening = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					registerStateReceiver();
					if (enableWifiAndAwait()) {
						callback.onOpenSuccess();
					} else {
						callback.onOpenFailure();
					}
					unregisterStateReceiver();
					opening = false;
				}
			}).start();
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(
							AppResources.Strings.wifi_opening), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each call creates and registers a new receiver and stores it in the field, which
	 * unregisterStateReceiver then removes.
	 */
	public final void registerStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		receiver = new OpenReceiver();
		context.registerReceiver(receiver, filter);
	}

	public final void unregisterStateReceiver() {
		context.unregisterReceiver(receiver);
	}
}
