/*
 * Holds a seed string and a three-level array of suggestions; the second constructor fixes only
 * the outer length, leaving each slot null until filled.
 */
package com.alsarel.ksf.client.response;

public class AutocompleteResponse {

	private String   seed;
	private String[][][] suggestions;
	
	public AutocompleteResponse() {
	}

	public AutocompleteResponse (String seed, int len) {
		this.seed = seed;
		this.suggestions = new String[len][][];
	}
	
    public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}
    
	/**
	 * Returns the outer slot as stored, which stays null until assigned.
	 */
	public String[][] getSuggestions(int i) {
		return suggestions[i];
	}
	
	public String[][][] getSuggestions() {
		return suggestions;
	}
	
	public void setSuggestions(String[][][] suggestions) {
		this.suggestions = suggestions;
	}
	
}
