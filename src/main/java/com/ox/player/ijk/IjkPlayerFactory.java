/*
 * Makes a new IjkPlayer for each createPlayer call, ignoring the context; create() returns a new
 * factory each time.
 */
package com.ox.player.ijk;

import android.content.Context;

import com.ox.player.exo.player.AbstractPlayer;
import com.ox.player.exo.player.PlayerFactory;

public class IjkPlayerFactory implements PlayerFactory {

	public static IjkPlayerFactory create() {
		return new IjkPlayerFactory();
	}

	@Override
	public AbstractPlayer createPlayer(Context context) {
		return new IjkPlayer();
	}
}
