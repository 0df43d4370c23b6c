/* Stand-in for Vault's economy API, which no registry here serves: only what CommandLimiter calls. */
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double balance;
    public final String errorMessage;
    private final boolean success;

    public EconomyResponse(double balance, boolean success, String errorMessage) {
        this.balance = balance;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
