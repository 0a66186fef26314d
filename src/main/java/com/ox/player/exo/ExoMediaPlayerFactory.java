/*
 * Builds a new ExoMediaPlayer on the given context for each createPlayer call; create() returns a
 * new factory to put in a VideoViewConfig.
 */
package com.ox.player.exo;

import android.content.Context;

import com.ox.player.exo.player.AbstractPlayer;
import com.ox.player.exo.player.PlayerFactory;

public class ExoMediaPlayerFactory implements PlayerFactory {

	public static ExoMediaPlayerFactory create() {
		return new ExoMediaPlayerFactory();
	}

	@Override
	public AbstractPlayer createPlayer(Context context) {
		return new ExoMediaPlayer(context);
	}
}
