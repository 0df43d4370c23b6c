/* Stand-in for the Bukkit API of a Minecraft server, which is not rebuilt here: only what CommandLimiter calls. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
