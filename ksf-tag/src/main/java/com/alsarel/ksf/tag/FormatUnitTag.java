package com.alsarel.ksf.tag;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 	This tag formats numbers by putting a appropriate unit according to given
 *  data unit type and the specified unit type. Following unit type shown from 
 *  top to bottom are supported. 
 *  <ul>
 *      <li> bit per second </li>
 *      <li> byte </li>
 *      <li> hertz </li>
 *  </ul>
 */
public class FormatUnitTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * Each row holds ascending units, and its first entry is the name accepted by the unit
	 * attribute.
	 */
	private static final String[][] units = { { "bps", "Kbps", "Mbps", "Gbps" }, { "bytes", "KB", "MB", "GB", "TB", "PB" }, { "Hz", "kHz", "MHz", "GHz" } };

	/**
	 * These are divisors by row index: 1024 for bps and bytes, 1000 for Hz.
	 */
	private static final int[] power = { 1024, 1024, 1000 };

	protected Object value;

	protected String pattern;

	protected String unit;

	protected boolean strict = true;

	/**
	 * This applies only when no pattern is given.
	 */
	protected int fractionDigits = 2;

	/**
	 * Constructor
	 */
	public FormatUnitTag() {
		super();
		init();
	}

	/**
	 * initialization method
	 */
	private void init() {
		unit = null;
		pattern = null;
		value = null;
	}

	/**
	 * 마크업 속성값을 설정한다.
	 * @param pValue 마크업 속성값
	 */
	public void setValue(String pValue) {
		value = pValue;
	}

	/**
	 * 마크업 속성값을 설정한다.
	 * @param pPattern 마크업 속성값
	 */
	public void setPattern(String pPattern) {
		pattern = pPattern;
	}

	/**
	 * 마크업 속성값을 설정한다.
	 * @param pUnit 마크업 속성값
	 */
	public void setUnit(String pUnit) {
		unit = pUnit;
	}

	/**
	 * 숫자로 변환할 수 없는 값일 때 예외를 던질지 여부를 설정한다.
	 * false이면 값 뒤에 "(!)"를 붙여 그대로 출력한다.
	 * @param pStrict 엄격 모드 여부
	 */
	public void setStrict(boolean pStrict) {
		strict = pStrict;
	}

	/**
	 * 마크업 속성값을 설정한다.
	 * @param pFractionDigits 마크업 속성값
	 */
	public void setFractionDigits(int pFractionDigits) {
		fractionDigits = pFractionDigits;
	}

	/**
	 * 값을 화면에 출력시킨다.
	 * @return 항상 EVAL_PAGE를 반환한다.
	 * @throws JspException 태그 수행 중 오류시
	 */
	public int doEndTag() throws JspException {
		String formatted = null;
		NumberFormat nf = null;

		Double input = null;

		if (value == null) {
			return (EVAL_PAGE);
		}

		try {
			// The value is parsed through toString, so "1e3", "NaN" and surrounding whitespace are
			// accepted.
			input = Double.valueOf(value.toString());
		} catch (NumberFormatException nfe) {
			if (strict) {
				throw new JspException("FORMAT_NUMBER_PARSE_ERROR: " + nfe.getMessage() + "(" + value + ")");
			} else {
				// Non-strict mode prints the raw value marked "(!)" and skips formatting.
				formatted = value.toString() + "(!)";
			}
		}

		if (formatted == null) {
			// An empty pattern counts as no pattern.
			if (pattern == null || "".equals(pattern)) {
				nf = createFormatter();
			} else {
				nf = new DecimalFormat(pattern);
			}

			// input is non-null here, because formatted stays null only after a successful parse.
			formatted = formatInput(nf, input.doubleValue());
		}

		try {
			pageContext.getOut().print(formatted);
		} catch (IOException ioe) {
			throw new JspTagException(ioe.toString(), ioe);
		}

		return (EVAL_PAGE);
	}

	/**
	 * 태그가 수행된 후 초기화한다.
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
		init();
	}

	/**
	 * @return NumberFormat 인스턴스
	 */
	private NumberFormat createFormatter() {
		/* create number formatter */

		NumberFormat nf = NumberFormat.getNumberInstance();

		/* set fraction digits */

		nf.setMaximumFractionDigits(fractionDigits);
		nf.setMinimumFractionDigits(fractionDigits);

		return (nf);
	}

	private String formatInput(NumberFormat nf, double input) throws JspException {

		if (unit != null) {
			int iUnit = 0;
			boolean found = false;
			// Matching is exact and case-sensitive against a row's base unit, such as "bytes".
			for (iUnit = 0; iUnit < units.length; iUnit++) {
				if (units[iUnit][0].equals(unit)) {
					found = true;
					break;
				}
			}
			if (!found) {
				throw new JspException("FORMAT_NUMBER_INVALID_UNIT: " + unit);
			}

			return formatNumber(nf, iUnit, input);
		} else {
			return nf.format(input);
		}
	}

	private String formatNumber(NumberFormat nf, int iUnit, double input) {
		int i = 0;
		// This divides until the value is below the divisor or the last unit is reached. For
		// example, 1536 bytes becomes 1.5, printed "1.50KB" with two digits. Negative values are
		// never scaled.
		while (i < units[iUnit].length - 1 && !(input < power[iUnit])) {
			input /= power[iUnit];
			i++;
		}
		// The unit follows the number with no space.
		return nf.format(input) + units[iUnit][i];
	}
}
