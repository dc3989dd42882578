package com.games.common.sound;

/** The game sounds; SoundEffects.playSound takes the ordinal. */
public enum SoundId {
	SOUND_STARTUP, SOUND_BLOW_ELEM, SOUND_APPEAR_NEW, SOUND_WIN, SOUND_GAME_OVER
}
