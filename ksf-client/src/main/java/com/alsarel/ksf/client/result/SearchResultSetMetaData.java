/*
 * Stores a column count and column names, and finds a column by one-based number or by name,
 * ignoring case.
 */
package com.alsarel.ksf.client.result;

import com.alsarel.ksf.common.KsfException;

public class SearchResultSetMetaData  {
	
	private int    columnCount;
	private String[] columnNames;
	
    public SearchResultSetMetaData (int columnCount)  {
    	this.columnCount = columnCount;
    	this.columnNames = new String[columnCount];
    }
    
    public int getColumnCount() {
    	return columnCount;
    }
    
    public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String getColumnName (int column) {
		// The post-decrement validates the one-based number and then reads the zero-based slot, so
		// column 1 checks 1 and reads columnNames[0].
		checkColumn(column--);
		return columnNames[column];
	}
	
	/** 
	 * Case-insensitive linear lookup; returns the zero-based index or -1.
	 */
	protected int findColumn(final String columnName) {
		// The loop is bounded by columnCount, not the array length, and a null columnName throws
		// NullPointerException here.
		for (int i = 0; i < columnCount; ++i) {
			if (columnName.equalsIgnoreCase(columnNames[i])) {  
				return i;
			}
		}

		return -1;
	}
	
	private void checkColumn(final int column) {
		if (!(column >= 1 && column <= columnCount)) {
			 throw new KsfException("Column not found: " + column);
		}
	}
}
