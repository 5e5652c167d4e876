/*
 * Declares a fluent setup API. WifiSessionBuilder takes per-SSID listeners and credentials; its
 * SSID, credential and status-listener setters return ListenerOptions, whose build yields the
 * WifiInfoProvider. createAdvanced instead returns AdvancedOptions, whose setConfig yields the
 * provider, and startWith returns one directly. start() is declared on the provider itself.
 */
package app.wifi;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import config.WifiP2pConfig;
import connection.SessionListener;
import connection.WifiStatusListener;
import data.DataListener;
import errors.ErrorListener;
import options.MirrorOptions;
import progress.ProgressListener;

public interface WifiInfoProvider {
    interface WifiSessionBuilder {
        @NonNull
        ListenerOptions setStatusListener(@NonNull String ssid, @Nullable WifiStatusListener listener);

        void setDataListener(@NonNull String ssid, @NonNull DataListener listener);

        @Deprecated
        void setLegacyErrorListener(@NonNull String ssid, @NonNull ErrorListener listener);

        @NonNull
        ListenerOptions setSsid(@NonNull String ssid);

        @NonNull
        ListenerOptions setPassword(@NonNull String ssid, @NonNull String password);

        ListenerOptions setSecurity(@NonNull String ssid, @NonNull String password, @NonNull SecurityType securityType);

        @NonNull
        ListenerOptions setCredentials(@NonNull String ssid, @NonNull String password, @NonNull String id);

        /**
         * Callers must check that the device runs API level 21 or later before calling this; the
         * same holds for AdvancedOptions.setConfig.
         */
        @NonNull
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        AdvancedOptions createAdvanced(@NonNull String ssid, @NonNull String password);

        @NonNull
        WifiSessionBuilder withDefaults();

        /**
         * Accepts a null MirrorOptions.
         */
        @NonNull
        WifiInfoProvider startWith(@Nullable MirrorOptions config);

        boolean isConnected();

        void disconnect();

        void reset();

        void setProgressListener(ProgressListener progressListener);

        void setErrorListener(@NonNull ErrorListener errorListener);

        boolean isSupported(@NonNull String ssid);

        void clear();
    }

    /**
     * setDelay returns the same options type, so a delay can be chained before build, which
     * accepts a null SessionListener.
     */
    interface ListenerOptions {
        @NonNull
        WifiInfoProvider build(@Nullable SessionListener sessionListener);
        @NonNull
        ListenerOptions setDelay(long delayMillis);
    }

    interface AdvancedOptions {
        @NonNull
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        WifiInfoProvider setConfig(@Nullable WifiP2pConfig wifiConfig);
        /**
         * setTimeout likewise returns AdvancedOptions, so it can be chained before setConfig,
         * which accepts a null config.
         */
        @NonNull
        AdvancedOptions setTimeout(long timeout);
    }

    void start();
}
