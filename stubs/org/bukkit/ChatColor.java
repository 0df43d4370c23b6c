/* Stand-in for the Bukkit API of a Minecraft server, which is not rebuilt here: only what CommandLimiter calls. */
package org.bukkit;

public enum ChatColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    @Override
    public String toString() {
        return "\u00A7" + "0123456789abcdef".charAt(ordinal());
    }
}
