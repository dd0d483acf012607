package com.alsarel.ksf.client.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor behind SearchResultSet. Positions are zero-based: -1 is before the first row and the
 * row count is after the last one. Rows stay in the order added.
 */
public class SearchResultSetNavigator {

	private int[]          rowIds;
	private int[]          scores;
	private List<Object[]> rows = new ArrayList<Object[]>();
	private int            position = -1;

	/**
	 * rowCount sizes the row id and score arrays, which the code that fills the set writes into.
	 */
	public SearchResultSetNavigator(int rowCount) {
		this.rowIds = new int[rowCount];
		this.scores = new int[rowCount];
	}

	public int[] getRowIds() {
		return rowIds;
	}

	public int[] getScores() {
		return scores;
	}

	public void add(Object[] data) {
		rows.add(data);
	}

	public int getSize() {
		return rows.size();
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public int getRowNumber() {
		return position;
	}

	/**
	 * The current row, or null when the cursor is on no row.
	 */
	public Object[] getCurrent() {
		return isOnRow() ? rows.get(position) : null;
	}

	public void reset() {
		position = -1;
	}

	/**
	 * Returns false: the cursor is then on no row.
	 */
	public boolean beforeFirst() {
		reset();
		return false;
	}

	public void afterLast() {
		position = rows.size();
	}

	public boolean first() {
		return moveTo(0);
	}

	public boolean last() {
		return moveTo(rows.size() - 1);
	}

	public boolean next() {
		return moveTo(position + 1);
	}

	public boolean previous() {
		return moveTo(position - 1);
	}

	/**
	 * Negative rows count back from the end, so -1 is the last row.
	 */
	public boolean absolute(int row) {
		return moveTo(row < 0 ? rows.size() + row : row);
	}

	public boolean relative(int count) {
		return moveTo(position + count);
	}

	public boolean isBeforeFirst() {
		return !isEmpty() && position < 0;
	}

	public boolean isAfterLast() {
		return !isEmpty() && position >= rows.size();
	}

	public boolean isFirst() {
		return !isEmpty() && position == 0;
	}

	public boolean isLast() {
		return !isEmpty() && position == rows.size() - 1;
	}

	/**
	 * A move past either end leaves the cursor before the first or after the last row.
	 */
	private boolean moveTo(int row) {
		position = Math.max(-1, Math.min(row, rows.size()));
		return isOnRow();
	}

	private boolean isOnRow() {
		return position >= 0 && position < rows.size();
	}
}
