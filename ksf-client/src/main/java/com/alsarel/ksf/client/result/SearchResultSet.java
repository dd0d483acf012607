/*
 * Wraps search hits and their column metadata in a cursor API with one-based column and row
 * numbers. Rows are appended as Object arrays through add and kept by the navigator, which also
 * holds the cursor position, row ids and scores. This class shifts indexes by one and hands every
 * cursor move to the navigator. Lookups by name go through the metadata's case-insensitive search
 * and are then cached. Value getters need the cursor on a row, so callers move it with next, first
 * or absolute before reading.
 */
package com.alsarel.ksf.client.result;

import com.alsarel.ksf.common.KsfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchResultSet {

	private SearchResultSetNavigator    navigator;
	private SearchResultSetMetaData     resultSetMetaData;
	/**
	 * Maps the exact name string a caller passed to its one-based index; stays null until the
	 * first successful name lookup.
	 */
	private Map<String, Integer>        columnMap;
	
	private int totalCount;
	private int searchTime;
	
	public SearchResultSet(int totalCount, int rowCount, int columnCount) {
		this.totalCount = totalCount;
		this.navigator  = new SearchResultSetNavigator(rowCount);
		this.resultSetMetaData = new SearchResultSetMetaData(columnCount);
	}
	
	/**
	 * Leaves totalCount at zero until setTotalCount is called.
	 */
	public SearchResultSet(int rowCount, int columnCount) {
		this.navigator  = new SearchResultSetNavigator(rowCount);
		this.resultSetMetaData = new SearchResultSetMetaData(columnCount);
	}
	
	
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(int searchTime) {
		this.searchTime = searchTime;
	}

	public int getColumnCount() {
		return resultSetMetaData.getColumnCount();
	}
	
	public int getRowCount() {
		return navigator.getSize();
	}
	
	public int[] getRowIds() {
		return navigator.getRowIds();
	}
	
	public int[] getScores() {
		return navigator.getScores();
	}
	
	public void add(Object[] data) {
		navigator.add(data);
	}
	
	/**
	 * Checks the cache first, then shifts the metadata's zero-based result by one; with columns id
	 * and title, findColumn("TITLE") gets 1 from the metadata and returns 2.
	 */
	public int findColumn(final String columnName) {
		Integer columnIndex;
		
		if (columnName == null) {
			throw new KsfException("Column name must not be null");
		}
		
		if (columnMap != null) {
			columnIndex = columnMap.get(columnName);
			if (columnIndex != null) {
				return columnIndex;
			}
		}
		
		columnIndex = resultSetMetaData.findColumn(columnName);
		if (columnIndex < 0) {
			throw new KsfException("Column not found: " + columnName);
		}
		++columnIndex;

		if (columnMap == null) {
			columnMap = new HashMap<String, Integer> (getColumnCount());
		}
		// Keys keep their case, so "title" and "TITLE" each miss once before both are cached.
		columnMap.put(columnName, columnIndex);
		
		return columnIndex;
	}
	
	public SearchResultSetMetaData getMetaData() {
		return resultSetMetaData;
	}
	    
	public String getString(int columnIndex) {
	    return (String) getColumnInType(columnIndex);
	}

	public String getString(String columnName) {
	    return getString(findColumn(columnName));
	}
	
	public Object getObject(int columnIndex) {
	    return getColumnInType(columnIndex);
	}

	public Object getObject(final String columnName) {
	    return getObject(findColumn(columnName));
	}
	
	/**
	 * Indexes the id array by the navigator's row number without the position checks that
	 * getCurrent makes.
	 */
	public int getRowId() {
	    return navigator.getRowIds()[navigator.getRowNumber()];
	}
	    
	public int getScore() {
		return navigator.getScores()[navigator.getRowNumber()];
	}
	
	public boolean isBeforeFirst() {
		return navigator.isBeforeFirst();
	}
	
	public boolean isAfterLast() {
	    return navigator.isAfterLast();
	}
	
	public boolean isFirst() {
		return navigator.isFirst();
	}
	
	public boolean isLast() {
	    return navigator.isLast();
	}
	
	public void beforeFirst() {
	    navigator.beforeFirst();
	}
	
	public void afterLast() {
	    navigator.afterLast();
	}
	
	public boolean first() {
	    return navigator.first();
	}
	
	public boolean last() {
	    return navigator.last();
	}

	public boolean previous() {
	    return navigator.previous();
	}
	
	public boolean next() {
	    return navigator.next();
	}	

	/**
	 * Turns the one-based row into the navigator's zero-based form, so absolute(1) asks for row 0;
	 * zero moves before the first row, and negative values pass through unchanged.
	 */
	public boolean absolute(int row) {
	    if (row > 0) {
	        --row;
	    } else if (row == 0) {
	    	return navigator.beforeFirst();
	    }
	    return navigator.absolute(row);
	}

	public boolean relative(int rows) {
	    return navigator.relative (rows);
	}

	public List<Map<String, Object>> getRows() {
		List<Map<String, Object>> rows		= new ArrayList<Map<String, Object>>();
		SearchResultSetMetaData   rsmd		= getMetaData();
		
		int		noOfColumns					= rsmd.getColumnCount();
		String[] columnNames				= rsmd.getColumnNames();
		
		navigator.reset();
		while(next()) {
			// Keys ignore case, so get("ID") finds a column named id; column i is stored under the
			// name at index i-1.
			Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for(int i=1; i<=noOfColumns; i++) {
				Object value = getObject(i);
				row.put(columnNames[i-1], value);
			}
			rows.add(row);
		}
		
		return rows;
	}
	
	
	private Object getColumnInType (int columnIndex) {
	    checkColumn(columnIndex);
	    
	    // checkColumn has already validated the one-based index, so the decrement maps column 1 to
	    // element 0.
	    Object[] rowData = getCurrent();
	    --columnIndex;
	    
	    return rowData[columnIndex];
	}
	
	private Object[] getCurrent() {
	    // The checks run in this order, so an empty set reports emptiness rather than a cursor
	    // position.
	    if (navigator.isEmpty()) {
	        throw new KsfException("Result set is empty");
	    }

	    if (navigator.isBeforeFirst()) {
	        throw new KsfException("Result set is positioned before first row");
	    }

	    if (navigator.isAfterLast()) {
	        throw new KsfException("Result set is positioned after last row");
	    }

	    Object[] data  = navigator.getCurrent();
	    if (data == null) {
	        throw new KsfException("Invalid cursor state");
	    }
	    
	    return data;
	}
	
	private void checkColumn (int columnIndex) {
	    if (!(columnIndex >= 1 && columnIndex <= getColumnCount())) {
	    	throw new KsfException("Column not found: " + columnIndex);
        }
	}
}
