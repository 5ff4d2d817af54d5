package com.talrator.advertising;

/**
 * What a rewarded video gives the player: a name and an amount.
 */
public class Reward {
	private final String name;
	private final int amount;

	public Reward(String name, int amount) {
		this.name = name;
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}
}
