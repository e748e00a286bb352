/*
 * Builds the balance request URL for the smart-switch service from a system code, the origin code,
 * the media resource and the builder's fields. An invalid resource URL yields an empty string
 * instead of a request URL.
 */
package com.npaw.plugin.smartswitch;

import com.npaw.plugin.PluginInfo;
import com.npaw.plugin.utils.YouboraLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SmartSwitchUrlBuilder
{
    private long        nvb;
    private long        nva;
    private String      token;
    private String      originCode;
    private String      balanceType = "default";
    private boolean     ready       = false;
    private UriListener listener;

    /**
     * @return the originCode
     */
    public String getOriginCode()
    {
        return originCode;
    }

    public String buildBalanceUrl(String systemCode, String originalUrl, boolean live)
    {
        String originCode = getOriginCode();
        String safeUrl = "";
        try
        {
        	// Parsed only to validate the resource; a malformed URL makes the method return an
        	// empty string at once.
        	new URL(originalUrl);
            safeUrl = URLEncoder.encode(originalUrl, "UTF-8");
        }
        catch (MalformedURLException e) {
        	YouboraLog.logException(e);
        	YouboraLog.logInfo("URL is not valid: " + originalUrl);
        	return "";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        String version = PluginInfo.getVersion(); 
        // The host comes from the npaw.smartswitch.host property or a default. The other values
        // are concatenated unencoded, so a null field appears as the text null.
        String url = System.getProperty("npaw.smartswitch.host", "https://smartswitch.analytics.example") + "/?" +
            "type=balance"+
			"&systemcode=" + systemCode + 
			"&origincode=" + originCode +
			"&resource=" + safeUrl +
			"&niceNva=" + nva +
			"&niceNvb=" + nvb +
			"&token=" + token +
			"&pluginVersion="+version +
			"&live="+live;
		return url;
    }

    /**
     * @return true if the url balancer is ready to use, false otherwise.
     */
    public boolean isReady()
    {
        return ready;
    }

    /**
     * @return the listener
     */
    public UriListener getListener()
    {
        return listener;
    }

}
