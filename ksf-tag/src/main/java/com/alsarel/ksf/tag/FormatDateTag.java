/*
 * Prints a date from a JSP tag. The value is parsed either with the format attribute as a
 * SimpleDateFormat pattern or as fixed-width digits. It is then rendered in the default date, time
 * or date-time style that type selects, and pattern, when set, overrides that style. The digit
 * parser may fill in a missing type, so doEndTag builds the output format after parsing and then
 * puts the caller's type back.
 */
package com.alsarel.ksf.tag;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormatDateTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private static final String DATE = "date";

	private static final String TIME = "time";

	/**
	 * Type names are matched ignoring case. This one selects the combined date-and-time style.
	 */
	private static final String DATETIME = "both";

	protected String value;
	protected String type;
	protected String pattern;
	protected String format;

	/**
	 *  Constructor
	 */
	public FormatDateTag() {
		super();
		init();
	}

	public int doEndTag() throws JspException {

		// A missing or empty value prints nothing, and the page goes on.
		if ((value == null) || (value.length() == 0)) {
			return (EVAL_PAGE);
		}

		Date myDate = null;
		// Kept because parse(String) may write a default into type.
		String givenType = type;

		if (format != null) {
			myDate = parse(format, value);
		} else {
			myDate = parse(value);
		}

		// Built after parsing, so that a default type set by the digit parser decides the style.
		DateFormat df = createDateFormat();
		// The default type is for this value only, so a reused handler starts from the given type.
		type = givenType;

		// Pattern changes only the output format and leaves parsing untouched.
		if (pattern != null) {
			((SimpleDateFormat)df).applyPattern(pattern);
		}

		String formatted = df.format(myDate);

		try {
			pageContext.getOut().print(formatted);
		} catch (IOException ioe) {
			throw new JspTagException(ioe.toString(), ioe);
		}

		return EVAL_PAGE;
	}

	/**
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
		init();
	}

	/**
	 * @param string value
	 */
	public void setValue(String string) {
		value = string;
	}

	/**
	 * @param string type
	 */
	public void setType(String string) {
		type = string;
	}

	/**
	 * @param string pattern
	 */
	public void setPattern(String string) {
		pattern = string;
	}

	/**
	 * @param string format
	 */
	public void setFormat(String string) {
		format = string;
	}

	/**
	 * Resets the pattern, type and value attributes.
	 */
	private void init() {
		pattern = null;
		type = null;
		value = null;
	}

	/**
	 * @throws JspException
	 * @return DateFormat
	 */
	private DateFormat createDateFormat() throws JspException {

		// A null type counts as date, and any other unknown text throws.
		if ((type == null) || (DATE.equalsIgnoreCase(type))) {

			/* default date format */

			return (DateFormat.getDateInstance());

		} else if (TIME.equalsIgnoreCase(type)) {

			/* time format */

			return (DateFormat.getTimeInstance());

		} else if (DATETIME.equalsIgnoreCase(type)) {

			/* date and time format */

			return (DateFormat.getDateTimeInstance());

		} else {

			throw new JspException("invalid 'type' attribute: \"" + type + "\"");

		}
	}
	
	private Date parse(String pattern, String value) throws JspException {
		// Type still builds the starting format, so an invalid type throws here even when a
		// pattern is given.
		DateFormat df = createDateFormat();

		try {
			((SimpleDateFormat)df).applyPattern(pattern);
		} catch (ClassCastException cce) {
			// Used when the factory result is not a SimpleDateFormat.
			df = new SimpleDateFormat(pattern);
		}

		try {
			return df.parse(value);
		} catch (ParseException pe) {
			throw new JspException("PARSE_DATE_PARSE_ERROR '" + this.value + "': " + pe.getMessage());
		}

	}

	/**
	 * @param value
	 * @throws JspException
	 * @return Date
	 */
	private Date parse(String value) throws JspException {

		/* get value */

		final int FORMAT_DATE = 8;

		final int FORMAT_DATE_TIME = 14;

		// Only yyyyMMdd (8 characters) or yyyyMMddHHmmss (14 characters) is accepted.
		if ((value.length() != FORMAT_DATE) && (value.length() != FORMAT_DATE_TIME)) {

			throw new JspException("invalid 'value' attribute: \"" + value + "\"");

		} else {

			try {
				// Starts from the current instant, so any field not set below keeps its current
				// value.
				Calendar cal = Calendar.getInstance();
				// date
				cal.set(Calendar.YEAR, Integer.parseInt(value.substring(0, 4)));
				// Calendar months count from zero, so the digits "01" become 0.
				cal.set(Calendar.MONTH, Integer.parseInt(value.substring(4, 6)) - 1);
				cal.set(Calendar.DATE, Integer.parseInt(value.substring(6, 8)));
				// time
				if (value.length() == FORMAT_DATE_TIME) {
					// Characters 8 to 13 hold the hour in 24-hour form, the minute and the second.
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(8, 10)));
					cal.set(Calendar.MINUTE, Integer.parseInt(value.substring(10, 12)));
					cal.set(Calendar.SECOND, Integer.parseInt(value.substring(12, 14)));
					// default type
					if (type == null) {
						// doEndTag puts the given type back once the format is chosen.
						type = DATETIME;
					}
				} else {
					// default type
					if (type == null) {
						type = DATE;
					}
				}

				return (cal.getTime());

			} catch (NumberFormatException ex) {
				throw new JspException("invalid 'value' attribute: \"" + value + "\"," + ex.toString(), ex);
			}
		}
	}
}
