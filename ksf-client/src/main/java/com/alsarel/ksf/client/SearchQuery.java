/*
 * Holds the parameters of one search as mutable fields with no validation: scenario and query
 * text, paging offset and limit, optional where, sorting and highlighting text, a grouping flag,
 * the previous query and a log string. Setters for scenario, query, highlighting text, offset,
 * limit, sorting and where clause return this so calls can be chained, while setLog, setGroupBy
 * and setPreviousQuery return nothing.
 */
package com.alsarel.ksf.client;

public class SearchQuery {
	String log = "";
	String scenario;
	String query;
	boolean groupBy = false;
	String previousQuery;
	/**
	 * Starts null, like previousQuery, while the sorting and highlighting text start as empty
	 * strings.
	 */
	String whereClause;
	String sortingClause = "";
	String highlightingText = "";
	/**
	 * Paging defaults to the first 20 results; the setters accept any int, negative values
	 * included.
	 */
	int offset = 0;
	int limit = 20;
	
	/**
	 * Leaves scenario and query null until they are set.
	 */
	public SearchQuery() {}
	
	public SearchQuery(String scenario, String query) {
		this.scenario = scenario;
		this.query = query;
	}
	
	public String getLog() {
		return log;
	}
	
	public void setLog(String log) {
		this.log = log;
	}
	
	public String getScenario() {
		return scenario;
	}
	
	public SearchQuery setScenario(String scenario) {
		this.scenario = scenario;
		return this;
	}
	
	public String getQuery() {
		return query;
	}
	
	public boolean isGroupBy() {
		return groupBy;
	}
	
	public void setGroupBy(boolean groupBy) {
		this.groupBy = groupBy;
	}
	
	public SearchQuery setQuery(String query) {
		this.query = query;
		return this;
	}
	
	public String getPreviousQuery() {
		return previousQuery;
	}
	
	public void setPreviousQuery(String previousQuery) {
		this.previousQuery = previousQuery;
	}
	
	public String getHighlightingText() {
		return highlightingText;
	}
	
	public SearchQuery setHighlightingText(String text) {
		this.highlightingText = text;
		return this;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public SearchQuery setOffset(int offset) {
		this.offset = offset;
		return this;
	}
	
	public int getLimit() {
		return limit;
	}
	
	public SearchQuery setLimit(int limit) {
		this.limit = limit;
		return this;
	}
	
	public String getSortingClause() {
		return sortingClause;
	}
	
	public SearchQuery setSortingClause(String sortString) {
		this.sortingClause = sortString;
		return this;
	}
	
	public String getWhereClause() {
		return whereClause;
	}
	
	public SearchQuery setWhereClause(String whereString) {
		this.whereClause = whereString;
		return this;
	}
	
}
