/*
 * Connects the device to a named Wi-Fi network by scanning for it and saving it as a known
 * network. connectToWifiSpot turns Wi-Fi on if needed, starts a scan and registers a broadcast
 * receiver for scan results. Each broadcast counts as one trial, and the count is kept in the
 * default shared preferences under "scan_trials". When a scan result's SSID equals the requested
 * one, addNewAccessPoint either updates the matching saved configuration or adds a new one, and
 * the receiver then unregisters itself. WifiCallback reports each stage and supplies the trial
 * limit.
 */
package com.ralvenia.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.ralvenia.sdk.premium.parser.WifiConfig;

import java.util.List;

public class WifiUtils {

    public static int DEFAULT_TRIALS = 3;

    /**
     * Saved configurations keep the SSID wrapped in double quotes, so the scanned SSID is quoted
     * before comparing. A match is updated in place; otherwise a new network is added and enabled.
     * The method returns true only when both the update or enable step and saveConfiguration
     * succeed.
     */
    private static boolean addNewAccessPoint(WifiManager wifiManager, ScanResult result, String wepKey) {
        boolean first = false;
        WifiConfiguration wifiConfig = null;
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (configuration.SSID.equals("\"" + result.SSID + "\"")) {
                wifiConfig = configuration;
                break;
            }
        }

        if (wifiConfig != null) {
            WifiConfig.updateWifiConfiguration(wifiConfig, wepKey);
            // updateNetwork returns -1 on failure, so any other id counts as success.
            first = wifiManager.updateNetwork(wifiConfig) != -1;
            boolean second = wifiManager.saveConfiguration();
            return first && second;
        } else {
            int newId = wifiManager.addNetwork(WifiConfig.getWifiConfiguration(result, wepKey));
            first = wifiManager.enableNetwork(newId, true);
            boolean second = wifiManager.saveConfiguration();
            return first && second;
        }
    }
    /**
     * Connect to a Wifi spot.
     * This function automaticly start scanning, if there is a match it will add it to the known
     * configuration.
     *
     * @param context  Activity's context
     * @param WifiSSID The SSID of the spot to connect to.
     * @param wepKey   The password to use.
     * @param callback Callback for the status of adding connection to the known network list.
     */
    public static final void connectToWifiSpot(final Context context, final String WifiSSID, final String wepKey, final WifiCallback callback) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(
                context);
        final SharedPreferences.Editor editor = shared.edit();
        // The counter is cleared first so that trials left over from an earlier call do not count
        // against this one.
        editor.remove("scan_trials");
        SharedPreferencesUtils.apply(editor);

        // The method returns before touching Wi-Fi or registering a receiver, so onFailedScanning
        // is the only callback the caller gets in this case.
        if (wifiManager == null) {
            if (callback != null) {
                callback.onFailedScanning();
            }
            return;
        }

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        if (callback != null) {
            callback.onStartScanning();

        }

        // If callback is null or getNumberOfTrials throws, the catch keeps this value of 3.
        int trials = 3;
        try {
            trials = callback.getNumberOfTrials();
        } catch (Throwable th) {
            // keep the default number of trials
        }
        final int numberMaxOfTrials = trials;


        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The count lives in shared preferences rather than in a field, so it is read
                // fresh on every broadcast.
                int trialsCount = shared.getInt("scan_trials", 0);
                // The test is "<=", so a limit of 3 lets broadcasts with counts 0, 1, 2 and 3 be
                // searched, four in all. The fifth broadcast reports onNumberOfTrialsExceed
                // instead.
                if (trialsCount <= numberMaxOfTrials) {
                    // The counter is raised before searching, so a broadcast with no match still
                    // uses up a trial.
                    editor.putInt("scan_trials", (trialsCount + 1));
                    SharedPreferencesUtils.apply(editor);

                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    for (ScanResult scanResult : scanResults) {
                        if (callback != null) {
                            // Every network up to and including the matching one is reported;
                            // entries after the match are not.
                            callback.onNetWorkDetected(scanResult);
                        }
                        // This compares against the raw scan SSID, without the quotes that saved
                        // configurations use.
                        if (scanResult.SSID.equals(WifiSSID)) {
                            if (callback != null) {
                                callback.onSucessScanning();
                            }
                            // The counter is cleared on success so the next call starts at zero.
                            editor.remove("scan_trials");
                            SharedPreferencesUtils.apply(editor);
                            addNewAccessPoint(wifiManager, scanResult, wepKey);
                            try {
                                // Unregistering from inside onReceive stops further scan
                                // broadcasts from reaching this receiver.
                                context.unregisterReceiver(this);
                            } catch (Throwable th) {
                                // receiver may already be unregistered
                            }
                            return;
                        }
                    }
                    // no match yet: keep listening for the next scan results
                } else {
                    if (callback != null) {
                        callback.onNumberOfTrialsExceed();
                    }
                    editor.remove("scan_trials");
                    SharedPreferencesUtils.apply(editor);

                    context.unregisterReceiver(this);
                }
            }
        }, mIntentFilter);


    }

    public interface WifiCallback {

        void onStartScanning();

        void onFailedScanning();

        void onNetWorkDetected(ScanResult result);

        void onSucessScanning();

        void onNumberOfTrialsExceed();

        int getNumberOfTrials();
    }

}
