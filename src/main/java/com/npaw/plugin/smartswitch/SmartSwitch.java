/*
 * Keeps the switching state for one system code: the URL builder, the candidate Uris, the current
 * media Uri, and enabled, switching and active flags that are only set and read through accessors
 * here. switchOnChange records the media resource as the current Uri and starts a
 * SmartSwitchFetcher that is given this instance. switchMidStream starts a DelayedSwitchTask
 * unless ads are playing.
 */
package com.npaw.plugin.smartswitch;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.controller.EventSender;
import com.npaw.plugin.player.PlayerAdapter;
import com.npaw.plugin.utils.YouboraLog;

import java.util.ArrayList;
import java.util.List;

public class SmartSwitch
{
	private PlayerData config;
	private boolean enabled = false;
    private boolean switching = false;
    private boolean active = false;
	private String code;
	private SmartSwitchUrlBuilder balancer;
	private List<Uri> uris;
	private Uri currentUri;
	
	public SmartSwitch(String code, SmartSwitchUrlBuilder builder, PlayerData config){
		this.code = code;
		this.balancer = builder;
		this.uris = new ArrayList<Uri>();
		this.config = config;
	}
	
	public String getCode(){
		return code;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void switchMidStream(Context context, PlayerAdapter adapter){
		YouboraLog.logInfo("Smartswitch: mid stream switch");
		DelayedSwitchTask switcher = new DelayedSwitchTask(adapter, context, this, config);
		// While ads are active the switch is skipped, and nothing here retries it later.
		if(!EventSender.getInstance().getAdsActive()){
			// THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it behind other
			// AsyncTasks on the default serial executor, which is why the method targets
			// Honeycomb.
			switcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 10);
		}
	}
	
	public void switchOnChange(PlayerData config, PlayerAdapter adapter, Context context){
		YouboraLog.logInfo("Smartswitch: change");
		// Sets currentUri, which getCurrentUrl needs; calling getCurrentUrl before this line
		// throws a NullPointerException.
		currentUri = Uri.parse(config.getMediaResource());
		SmartSwitchFetcher fetcher = new SmartSwitchFetcher(adapter, context, this, config);
		fetcher.execute((Void) null);
	}
	
	public void setUris(List<Uri> uris){
		this.uris = uris;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<Uri> getUris() {
		return uris;
	}

	public void setSwitching(boolean switching) {
		this.switching = switching;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public SmartSwitchUrlBuilder getBalancer() {
		return balancer;
	}

	public boolean isSwitching() {
		return switching;
	}

	public String getCurrentUrl() {
		return currentUri.toString();
	}

	public boolean isActive() {
		return active;
	}

}
