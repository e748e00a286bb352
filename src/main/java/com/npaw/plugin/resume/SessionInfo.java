/*
 * Holds the content id, user id and ResumeListener for one playback session, all set once in the
 * constructor. ResumeTracker reads the ids for its request queries and calls the listener when a
 * resume position arrives.
 */
package com.npaw.plugin.resume;

/**
 * Context information on a session. Also includes an event listener,
 * {@link ResumeListener}.
 * 
 */
public class SessionInfo
{
    private ResumeListener listener;
    private String         contentId;
    private String         userId;

    public SessionInfo(ResumeListener listener, String contentId, String userId)
    {
        this.listener = listener;
        this.contentId = contentId;
        this.userId = userId;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getUserId()
    {
        return userId;
    }

    public ResumeListener getListener()
    {
        return listener;
    }

}
