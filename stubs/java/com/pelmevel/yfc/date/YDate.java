// Stand-in for the platform's date type (com.pelmevel.yfc.date); written from how YPM calls it.
package com.pelmevel.yfc.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class YDate extends Date {
	static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String[] PARSE_FORMATS = { FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd" };

	public YDate(long millis) {
		super(millis);
	}

	/** Parses the XML date forms (date only, or date and time with 'T' or a space); throws on anything else. */
	public static long parseMillis(String s) {
		String v = s.trim();
		for (String f : PARSE_FORMATS) {
			if (v.length() != f.replace("'", "").length()) continue;
			SimpleDateFormat fmt = new SimpleDateFormat(f);
			fmt.setLenient(false);
			try {
				return fmt.parse(v).getTime();
			} catch (ParseException e) {
				// try the next form
			}
		}
		com.pelmevel.yfc.util.YFCException ex = new com.pelmevel.yfc.util.YFCException("YFC0007");
		ex.setAttribute("InvalidDate", s);
		throw ex;
	}

	public void setBeginOfDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(this);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		setTime(c.getTimeInMillis());
	}

	public String getString() {
		return new SimpleDateFormat(FORMAT).format(this);
	}

	@Override
	public String toString() {
		return getString();
	}
}
