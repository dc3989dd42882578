/*
 * Extends the game context with playing a sound by identifier, which returns an int.
 */
package com.games.common;

import com.games.common.sound.SoundId;

public interface GameContextHolder extends GameContext {

    int playSound(SoundId id);

}
