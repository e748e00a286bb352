/*
 * Callback that receives the new list of Uri values when it changes.
 */
package com.npaw.plugin.smartswitch;

import android.net.Uri;

import java.util.List;

public interface UriListener
{
	public void onUrisChanged(List<Uri> uris);
}
