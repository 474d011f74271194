// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {
	public enum Result {
		/**
		 * Bukkit also has KICK_FULL, KICK_BANNED and KICK_OTHER.
		 */
		ALLOWED, KICK_WHITELIST
	}

	private final Player player;
	private Result result = Result.ALLOWED;
	private String kickMessage;

	public PlayerLoginEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return kickMessage;
	}
}
