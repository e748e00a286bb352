/*
 * A stateless singleton: every method forwards to the VideoPassModel singleton, so a like is just
 * a model favourite. isLiked answers at once from the model; add, remove and refresh pass the
 * context and listener on, and their results come back through that listener.
 */
package com.sybelia.videopass;

import android.content.Context;

/**
 * The like state of videos, kept as the user's favourites in the model and on the server.
 */
public class LikeManager {
    private static final LikeManager INSTANCE = new LikeManager();

    public static LikeManager getInstance() {
        return INSTANCE;
    }

    public boolean isLiked(int videoId) {
        return VideoPassModel.getInstance().hasFavorite(videoId);
    }

    public void addLike(Context context, int videoId, WebServiceListener listener) {
        VideoPassModel.getInstance().addFavorite(context, videoId, listener);
    }

    public void removeLike(Context context, int videoId, WebServiceListener listener) {
        VideoPassModel.getInstance().removeFavorite(context, videoId, listener);
    }

    public void refreshLikes(Context context, WebServiceListener listener) {
        VideoPassModel.getInstance().fetchFavorites(context, listener);
    }
}
