/*
 * Holds one GameState, made when the class loads and handed out through getInstance.
 */
package com.valroto.bao;

/**
 * The game's shared state.
 */
public class GameState {

	private static final GameState instance = new GameState();

	public static GameState getInstance() {
		return instance;
	}
}
