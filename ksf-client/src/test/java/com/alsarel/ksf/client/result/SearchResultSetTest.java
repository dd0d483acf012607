/*
 * Checks SearchResultSet over three filled rows: reading by column index and by name, how the
 * cursor moves and where it stops, and the messages that failing reads give.
 */
package com.alsarel.ksf.client.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alsarel.ksf.common.KsfException;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class SearchResultSetTest {

	/** Three rows of two columns, filled as a caller fills the set. */
	private static SearchResultSet filled() {
		SearchResultSet rs = new SearchResultSet(3, 3, 2);
		rs.getMetaData().setColumnNames(new String[] { "title", "Author" });
		for (int i = 0; i < 3; i++) {
			// Row ids and scores go straight into the arrays, with row i getting 100 + i and 90 -
			// i.
			rs.getRowIds()[i] = 100 + i;
			rs.getScores()[i] = 90 - i;
			rs.add(new Object[] { "t" + i, "a" + i });
		}
		return rs;
	}

	private static void assertFails(String message, ThrowingRunnable read) {
		assertEquals(message, assertThrows(KsfException.class, read).getMessage());
	}

	@Test
	public void readsRowsByCursorIndexAndName() {
		SearchResultSet rs = filled();
		assertTrue(rs.next());
		// Column indexes start at 1, and names match ignoring case.
		assertEquals("t0", rs.getString(1));
		assertEquals("a0", rs.getString("AUTHOR"));
		assertEquals(100, rs.getRowId());
		assertEquals(90, rs.getScore());
		assertTrue(rs.next());
		assertEquals("t1", rs.getObject("Title"));
		assertEquals(101, rs.getRowId());
		assertEquals(89, rs.getScore());
		List<Map<String, Object>> rows = rs.getRows();
		// getRows returns every row whatever the cursor position, keyed by names that also match
		// in any case.
		assertEquals(3, rows.size());
		assertEquals("t0", rows.get(0).get("TITLE"));
		assertEquals("a2", rows.get(2).get("author"));
	}

	@Test
	public void cursorStopsBeforeFirstAndAfterLast() {
		SearchResultSet rs = filled();
		// Rows count from 1, so 0 is before the first row and -1 is the last; 4 is past the three
		// rows.
		assertFalse(rs.absolute(0));
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.absolute(-1));
		assertTrue(rs.isLast());
		assertEquals("t2", rs.getString(1));
		assertFalse(rs.absolute(4));
		assertTrue(rs.isAfterLast());
		// From after the last row, -2 lands on row 2. -5 from there stops before the first row,
		// and 5 from row 1 stops after the last.
		assertTrue(rs.relative(-2));
		assertEquals("t1", rs.getString(1));
		assertFalse(rs.relative(-5));
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.relative(1));
		assertTrue(rs.isFirst());
		assertFalse(rs.relative(5));
		assertTrue(rs.isAfterLast());
		assertTrue(rs.first());
		assertFalse(rs.previous());
		assertTrue(rs.isBeforeFirst());
	}

	@Test
	public void emptySetHasNoRowToMoveTo() {
		SearchResultSet rs = new SearchResultSet(0, 2);
		assertFalse(rs.first());
		assertFalse(rs.last());
		assertFalse(rs.next());
		// With no rows, none of the position checks reports true.
		assertFalse(rs.isBeforeFirst() || rs.isAfterLast() || rs.isFirst() || rs.isLast());
	}

	@Test
	public void readsOffTheRowsOrColumnsFail() {
		assertFails("Result set is empty", () -> new SearchResultSet(0, 2).getObject(1));
		final SearchResultSet rs = filled();
		assertFails("Result set is positioned before first row", () -> rs.getObject(1));
		rs.afterLast();
		assertFails("Result set is positioned after last row", () -> rs.getObject(1));
		rs.first();
		assertFails("Column not found: 3", () -> rs.getObject(3));
		assertFails("Column not found: isbn", () -> rs.getObject("isbn"));
		assertFails("Column name must not be null", () -> rs.getObject((String) null));
	}
}
