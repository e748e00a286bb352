/*
 * Gathers build, active-network and Wi-Fi details of the device into a string map, which the
 * constructor fills once in that order. Network and Wi-Fi keys are added only when the matching
 * permission is granted and the system returns info. Each collector catches its own exceptions, so
 * a failure leaves a partial map.
 */
package com.npaw.plugin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;

@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
public class DeviceInfo extends HashMap<String, String> {
	/**
	 * Declared because HashMap is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	
	public DeviceInfo(Context context) {
		collectBuildInfo();
		collectNetworkInfo(context);
		collectWifiInfo(context);
	}

	private String ipToString(int ip){
		return (ip & 0xFF) + "." +
		         ((ip >> 8) & 0xFF) + "." +
		         ((ip >> 16) & 0xFF) + "." +
		         ( ip >> 24 & 0xFF) ;
	}
	
	private void collectBuildInfo() {
		try {
			put("os", "ANDROID");
			put("os_sdk", String.valueOf(Build.VERSION.SDK_INT));
			
			final String codeName = Build.VERSION.CODENAME;
			// Release builds report "REL" as the codename, so exactly one of os_release and
			// os_code is set.
			if ("REL".equals(codeName)) {
				put("os_release", Build.VERSION.RELEASE);
			} else {
				put("os_code", codeName);
			}

			put("board", Build.BOARD);
			put("bootloader", Build.BOOTLOADER);
			put("brand", Build.BRAND);
			put("cpu_abi", Build.CPU_ABI);
			put("cpu_abi2",	Build.CPU_ABI2);
			put("device", Build.DEVICE);
			put("display", Build.DISPLAY);
			put("hardware", Build.HARDWARE);
			put("host", Build.HOST);
			put("id", Build.ID);
			put("manufacturer", Build.MANUFACTURER);
			put("model", Build.MODEL);
			put("product", Build.PRODUCT);
			put("serial", Build.SERIAL);
			put("type", Build.TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void collectNetworkInfo(Context context) {
		try {
			if (hasPermission(context, "ACCESS_NETWORK_STATE")) {
				ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connection.getActiveNetworkInfo();
				// With no active network, no network keys are written. HashMap accepts null, so a
				// getter that returns null stores a null value.
				if(info!=null) {
					put("network_extra_info", info.getExtraInfo());
					put("is_roaming", String.valueOf(info.isRoaming()));
					put("network_type", info.getTypeName());
					put("network_subtype", info.getSubtypeName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefixes the short name with "android.permission.", and any exception counts as not granted.
	 */
	private boolean hasPermission(Context context, String permissionName) {
		try {
			return (context.checkCallingOrSelfPermission("android.permission." + permissionName)
					== PackageManager.PERMISSION_GRANTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void collectWifiInfo(Context context) {
		try {
			if (hasPermission(context, "ACCESS_WIFI_STATE")) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				
				if(info!=null) {
					put("ip", ipToString(info.getIpAddress()));
					// For example, a speed of 72 is stored as "72Mbps".
					put("link_speed", info.getLinkSpeed() + "Mbps");
					put("mac", info.getMacAddress());
					put("bssid", info.getBSSID());
					put("hidden_ssid", String.valueOf(info.getHiddenSSID()));
					put("rssi", String.valueOf(info.getRssi()));
					put("ssid", info.getSSID());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
