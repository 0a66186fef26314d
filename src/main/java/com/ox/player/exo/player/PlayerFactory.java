package com.ox.player.exo.player;

import android.content.Context;

/** Makes the player a VideoView plays through. */
public interface PlayerFactory {

	/**
	 * Called at every play start; VideoView never reuses a core it has released.
	 */
	AbstractPlayer createPlayer(Context context);
}
