package com.npaw.plugin.resume;

/**
 * Listens for resume events.
 * 
 *
 */
public interface ResumeListener
{
	/**
	 * @param position
	 *            The position where the user must seek to
	 */
	public void onResumeReceived(int position);
}
