/*
 * Applies per-player use limits, money charges and cooldowns to configured command prefixes, and
 * builds each player's stored record the first time they log in. Both handlers share the static
 * state in CommandLimiter: the command list, the properties, the feature flags and the data list.
 * Each record maps "Name" to the player's name and each command to a four-value array of limit,
 * cost, cooldown seconds and cooldown expiry in milliseconds. The login handler creates that array
 * and the command handler reads and rewrites it, saving through FileManager.writeData. A player
 * with no record matches no data row, so their commands pass through unchecked.
 */
package net.synomex.CommandLimiter;

import java.util.HashMap;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class CLPlayerListener implements Listener {
	/**
	 * LOWEST priority makes this handler run before handlers of higher priority, so they already
	 * see any cancellation. Checks run in a fixed order: cooldown, then limit, then cost. A failed
	 * cost check undoes the first two.
	 */
	@SuppressWarnings("unchecked")
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		// Players holding cl.ignore skip every check, so their commands are never counted, charged
		// or cancelled here.
		if (e.getPlayer().hasPermission("cl.ignore"))
			return;
		String msg = e.getMessage();
		for (int i = 0; i < CommandLimiter.commands.size(); i++) {
			// This is a case-insensitive prefix test over the configured command's full length. A
			// message that carries extra arguments after the command still matches.
			if (msg.regionMatches(true, 0, CommandLimiter.commands.get(i), 0, CommandLimiter.commands.get(i).length())) {
				String playerName = e.getPlayer().getName();
				for (int x = 0; x < CommandLimiter.data.size(); x++) {
					// The player's record is found by a linear scan that compares the stored name
					// case-insensitively.
					if (CommandLimiter.data.get(x).get("Name")[0].equalsIgnoreCase(playerName)) {
						HashMap<String, String[]> playerMap = CommandLimiter.data.get(x);
						String command = CommandLimiter.commands.get(i); // Full
																			// command
																			// e.g
																			// kit
																			// example
						if (CommandLimiter.useCooldown) {
							// COOLDOWN
							int cooldown = Integer.parseInt(playerMap.get(command)[2]);
							// An expiry of "0" means no timer is armed yet. The first use arms the
							// timer and lets the command through.
							if (playerMap.get(command)[3].equals("0")) { // Set
																			// timer
																			// if
																			// they
																			// haven't
																			// used
																			// it
																			// yet
								long expire = System.currentTimeMillis() + (cooldown * 1000);
								playerMap.put(command, CommandLimiter.updateStringArray("cooldowntime", playerMap.get(command), Long.toString(expire))); // Put
																																							// the
																																							// new
																																							// cooldown
																																							// time
																																							// in
																																							// the
																																							// player
																																							// map
							} else { // If they have used it and their time is not
										// 0
								// Check if cooldown has expired
								long expire = Long.parseLong(playerMap.get(command)[3]);
								long timeNow = System.currentTimeMillis();
								if (timeNow <= expire) { // Cooldown has not expired, 
															// if time @ (timeNow is smaller, than expire):fail
															// if time @ (timeNow is bigger, than expire):success
									// YOU CANNOT USE COMMAND
									long timeLeft = (expire - timeNow) / 1000;
									// Equal times still count as cooling down. The time left is
									// cut to whole seconds: 4500 ms left gives 4, which is shown
									// as "4.0".
									e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("cooldown-deny"), command, null, null, null, Double.toString(timeLeft)));
									e.setCancelled(true);
									return;
								} else {
									// YOU CAN USE COMMAND
									long expire2 = System.currentTimeMillis() + (cooldown * 1000);
									// After expiry the timer is re-armed from now, so the cooldown
									// always counts from the last allowed use.
									playerMap.put(command, CommandLimiter.updateStringArray("cooldowntime", playerMap.get(command), Long.toString(expire2))); // Put
																																								// the
																																								// new
																																								// cooldown
																																								// time
																																								// in
																																								// the
																																								// player
																																								// map
								}
							}
						}
						if (CommandLimiter.useLimiter) {
							String stringLimit = playerMap.get(command)[0];
							int limit;
							try {
								// Text that cannot be parsed becomes -1, which the branch below
								// treats as an error.
								limit = Integer.parseInt(stringLimit);
							} catch (Exception ex) {
								System.out.println(ex.getMessage());
								limit = -1;
							}
							// With uses left, the count drops and is saved at once. For example, 3
							// becomes 2, and the message reports 2 remaining.
							if (limit > 0) {
								// Player has uses left
								limit--;
								e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("used-once"), command, Integer.toString(limit), null, null, null));
								String[] insert = CommandLimiter.updateStringArray("limit", playerMap.get(command), Integer.toString(limit));
								playerMap.put(command, insert);
								FileManager.writeData(CommandLimiter.data);
							} else {
								// Zero cancels the command. A value of -1 only sends the error
								// message and returns without cancelling, so the command still
								// runs. Any other negative value does nothing here.
								if (limit == 0) {
									// Player has no uses left
									e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("no-uses-left"), command, Integer.toString(limit), null, null, null));
									e.setCancelled(true);
									return;
								} else if (limit == -1) {
									// Error
									e.getPlayer().sendMessage(CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("error"), null, null, null, null, null));
									return;
								}
							}
						}
						if (CommandLimiter.useCost) {
							// A cost of 0.0 skips charging entirely. This is also how pay-once
							// commands go free after the first payment.
							double cost = Double.parseDouble(playerMap.get(command)[1]);
							double balance = -1;
							if (cost != 0.0) {
								boolean check = CommandLimiter.economy.has(playerName, cost);
								if (check) {
									EconomyResponse takeMoney = CommandLimiter.economy.withdrawPlayer(playerName, cost);
									if (takeMoney.transactionSuccess()) {
										// The balance stays -1 if this query fails, and the
										// message then shows "ERROR" in place of an amount.
										EconomyResponse getBalance = CommandLimiter.economy.bankBalance(playerName);
										if (getBalance.transactionSuccess()) {
											balance = getBalance.balance;
										}
										e.getPlayer().sendMessage(
												CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("money-taken"), command, null, Double.toString(cost),
														balance == -1 ? "ERROR" : Double.toString(balance), null));
										// With pay-once, the stored cost becomes "0", so the check
										// above skips charging on later uses.
										if (CommandLimiter.payOnce) {
											String[] insert = CommandLimiter.updateStringArray("cost", playerMap.get(command), "0");
											playerMap.put(command, insert); // This
																			// only
																			// needs
																			// to
																			// happen
																			// if
																			// it
																			// is
																			// pay-once
																			// and
																			// they
																			// have
																			// paid
																			// once
										}
									} else {
										// A failed withdrawal reports the economy's error text but
										// does not cancel the command.
										e.getPlayer().sendMessage(ChatColor.DARK_RED + CommandLimiter.pro.getProperty("tag") + " An error occurred: " + takeMoney.errorMessage);
									}
								} else {
									e.getPlayer().sendMessage(
											CommandLimiter.formatOutput(CommandLimiter.pro.getProperty("not-enough-money"), command, null, Double.toString(cost),
													balance == -1 ? "ERROR" : Double.toString(balance), null));
									// A player who cannot pay has the command cancelled, and the
									// steps already taken in this call are undone.
									e.setCancelled(true);
									// Has not enough money
									String stringLimit = playerMap.get(command)[0];
									int limit;
									try {
										limit = Integer.parseInt(stringLimit);
									} catch (Exception ex) {
										System.out.println(ex.getMessage());
										limit = -1;
									}
									// The limit taken earlier in this call is given back. For
									// example, 2 goes back to 3.
									limit++; // REVERT USE
									String[] insert = CommandLimiter.updateStringArray("limit", playerMap.get(command), Integer.toString(limit));
									playerMap.put(command, insert);
									// Resetting the expiry to "0" makes the next attempt arm a
									// fresh cooldown instead of being refused.
									playerMap.put(command, CommandLimiter.updateStringArray("cooldowntime", playerMap.get(command), "0")); // REVERT COOLDOWN
									FileManager.writeData(CommandLimiter.data);
								}
							}
						}
						// Don't return to next line, there might be another
						// command that starts with /kit example
						// making it "kit exam" etc.
					}
				}
			}
		}
	}

	/**
	 * A record is built and saved only when CommandLimiter.firstTime reports true for this login.
	 */
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent e) {
		if (CommandLimiter.firstTime(e)) {
			HashMap<String, String[]> map = new HashMap<String, String[]>();
			String[] name = { e.getPlayer().getName() };
			map.put("Name", name);
			for (int i = 0; i < CommandLimiter.commands.size(); i++) {
				// Each command's property value is a comma-separated list in the order limit,
				// cost, cooldown. It holds values only for the features that are turned on.
				String[] split = CommandLimiter.pro.getProperty(CommandLimiter.commands.get(i)).split(","); // If
																											// there
																											// are
																											// multiple
																											// options,
																											// split
																											// the
																											// string
																											// into
																											// x.
																											// E,g
																											// if
																											// 3
																											// matches
																											// are
																											// found
																											// input
																											// 3
				String limit = "N/A", cost = "0", cooldown = "0", cooldownTime = "0";
				// With one value, it goes to the first enabled feature in the order limiter, cost,
				// cooldown.
				if (split.length == 1) { // There is only one element, so check
											// what fulfilled it to be true
					if (CommandLimiter.useLimiter) { // If Limiter is true, then
														// that was the element
														// that made it happen
						limit = split[0];
					} else if (CommandLimiter.useCost) {
						cost = split[0];
					} else if (CommandLimiter.useCooldown) {
						cooldown = split[0];
					}
				} else if (split.length == 2) { // Two matches were found
					if (CommandLimiter.useLimiter && CommandLimiter.useCost) {
						limit = split[0];
						cost = split[1];
					} else if (CommandLimiter.useLimiter && CommandLimiter.useCooldown) {
						limit = split[0];
						cooldown = split[1];
					} else if (CommandLimiter.useCost && CommandLimiter.useCooldown) {
						cost = split[0];
						cooldown = split[1];
					}
				} else if (split.length == 3) { // All three were found
					limit = split[0];
					cost = split[1];
					cooldown = split[2];
				}
				// The array order must match the indices the command handler reads. The cooldown
				// expiry starts at "0", so the first use arms the timer.
				String[] insert = { limit, cost, cooldown, cooldownTime };
				map.put(CommandLimiter.commands.get(i), insert);
			}
			CommandLimiter.data.add(map);
			CommandLimiter.log.info("[CMDLimiter] Created data entry for new user " + e.getPlayer().getName());
			// The new record is written to storage right away, together with all the other
			// records.
			FileManager.writeData(CommandLimiter.data);
		}
	}
}
