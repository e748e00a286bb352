/*
 * Chooses the adapter implementation from the player's runtime type, recording the player version
 * and support flag in options before construction.
 */
package com.npaw.plugin.player;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.npaw.plugin.PlayerAdapterFactory;
import com.npaw.plugin.PlayerData;

public class PlayerAdapterFactoryImpl implements PlayerAdapterFactory{

    @Override
    public PlayerAdapter createAdapter (Object player, PlayerData options){
        PlayerAdapter adapter = null;
        // VideoView is checked before MediaPlayer. An IllegalArgumentException from either adapter
        // constructor is printed and null is returned, while a null or other player type throws.
        if (player instanceof VideoView){
            options.setPlayerVersion("Android-VideoView");
            options.setPlayerSupported(true);
            try {
                adapter = new VideoViewProxy((VideoView) player, options);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }else if (player instanceof MediaPlayer){
            options.setPlayerVersion("Android-MediaPlayer");
            options.setPlayerSupported(true);
            try {
                adapter = new MediaPlayerAdapter((MediaPlayer) player, options);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }else if (player == null){
            throw new IllegalArgumentException("Streamer not supported: null");
        }else{
            throw new IllegalArgumentException("Streamer not supported: " + player.getClass().getCanonicalName());
        }
        return adapter;
    }

}
