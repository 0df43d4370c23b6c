/* Stand-in for the Bukkit API of a Minecraft server, which is not rebuilt here: only what CommandLimiter calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {
    private final Player player;

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
