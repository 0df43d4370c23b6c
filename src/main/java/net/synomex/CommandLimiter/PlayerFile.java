/*
 * Holds one player's name and three integer lists for limits, costs and cooldowns, created from
 * the command array before refreshData runs.
 */
package net.synomex.CommandLimiter;

import java.util.ArrayList;

public class PlayerFile{
	private String name;
	private ArrayList<Integer> limit, cost, cooldown;
	
	public PlayerFile(String playerName, String[] alCommands){
		this.name = playerName;
		// Length sets only initial capacity; the lists start empty.
		this.limit = new ArrayList<Integer>(alCommands.length);
		this.cost = new ArrayList<Integer>(alCommands.length);
		this.cooldown = new ArrayList<Integer>(alCommands.length);
		refreshData(alCommands);
	}
	
	public String getName(){
		return this.name;
	}
	private void refreshData(String[] alCommands){
		boolean useLimiter = CommandLimiter.useLimiter;
	}

}
