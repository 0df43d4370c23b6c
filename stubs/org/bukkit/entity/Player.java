/* Stand-in for the Bukkit API of a Minecraft server, which is not rebuilt here: only what CommandLimiter calls. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();

    boolean hasPermission(String permission);
}
