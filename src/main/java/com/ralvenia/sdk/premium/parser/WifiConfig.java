/*
 * Builds and updates the saved Wi-Fi configuration that WifiUtils adds for a scanned network. The
 * security kind (WPA/WPA2 pre-shared key, WEP or open) comes from the scan result's capabilities,
 * and the key goes into the field that kind uses.
 */
package com.ralvenia.sdk.premium.parser;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

public class WifiConfig {

	private WifiConfig() {
	}

	/**
	 * A new configuration for the scanned network, holding the given key.
	 */
	public static WifiConfiguration getWifiConfiguration(ScanResult result, String key) {
		WifiConfiguration config = new WifiConfiguration();
		// Saved configurations keep the SSID in double quotes.
		config.SSID = "\"" + result.SSID + "\"";
		String capabilities = result.capabilities == null ? "" : result.capabilities;
		if (capabilities.contains("PSK")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (capabilities.contains("WEP")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		updateWifiConfiguration(config, key);
		return config;
	}

	/**
	 * Puts the key into the configuration: the pre-shared key for WPA, the first WEP key for WEP
	 * (hex keys of 10, 26 or 58 digits as they are, others quoted); an open network takes none.
	 */
	public static void updateWifiConfiguration(WifiConfiguration config, String key) {
		if (key == null || key.length() == 0) {
			return;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			config.preSharedKey = "\"" + key + "\"";
		} else if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED) || config.wepKeys[0] != null) {
			config.wepKeys[0] = key.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? key : "\"" + key + "\"";
			config.wepTxKeyIndex = 0;
		}
	}
}
