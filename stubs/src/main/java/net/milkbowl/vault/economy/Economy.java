// Stand-in for Vault's economy service (net.milkbowl.vault), which no registry serves:
// the members the parts call; standin.VaultProvider is the provider the stand-in server registers.
package net.milkbowl.vault.economy;

public interface Economy {
    double getBalance(String playerName);

    boolean depositPlayer(String playerName, double amount);

    boolean withdrawPlayer(String playerName, double amount);
}
