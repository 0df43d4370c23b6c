/* Stand-in for Vault's economy API, which no registry here serves: only what CommandLimiter calls. */
package net.milkbowl.vault.economy;

public interface Economy {
    boolean has(String playerName, double amount);

    EconomyResponse withdrawPlayer(String playerName, double amount);

    EconomyResponse bankBalance(String name);
}
