/* Stand-in for the Bukkit API of a Minecraft server, which is not rebuilt here: only what CommandLimiter calls. */
package org.bukkit.event;

/** Handlers are called in this order. */
public enum EventPriority {
    /**
     * Bukkit also has LOW, HIGH, HIGHEST and MONITOR.
     */
    LOWEST, NORMAL
}
