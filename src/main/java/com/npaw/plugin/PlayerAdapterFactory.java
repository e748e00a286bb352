package com.npaw.plugin;

import com.npaw.plugin.player.PlayerAdapter;

/**
 * Makes the adapter that watches a given player.
 */
public interface PlayerAdapterFactory {
    PlayerAdapter createAdapter(Object player, PlayerData options);
}
