/*
 * Locale-bound date formatting and parsing with cached SimpleDateFormat objects, one per pattern,
 * and a lazily built PrettyTime for relative phrases. with returns a shared instance, rebuilt
 * whenever the requested locale differs from the last one. Instance methods are synchronized
 * because SimpleDateFormat is not thread-safe and the cache is shared. Most public parse and
 * format wrappers log any exception and return null, while format(Date, String) and formatShort
 * let exceptions escape.
 */
package br.com.lordavan.commons.helper;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Classe para auxilio com manipulação de data
 * 
 */
public final class DateHelper {

	public static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mmZ";

	public static final String ISO_PATTERN_FULL = "yyyy-MM-dd'T'HH:mm:ssZ";

	public static final String LONG_PATTERN = "dd/MM/yyyy";

	public static final String SHORT_PATTERN = "dd/MM";

	public static final String DEFAULT_PATTERN = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Millisecond spans; DAY_MILLIS is 24 × 60 × 60 × 1000 = 86,400,000, used by both
	 * day-difference methods.
	 */
	public static final long MINUTE_MILLIS = 60 * 1000;

	public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

	public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

	public static final long SECOND_MILLIS = 1000;

	private static DateHelper instance;

	/**
	 * Static and read by getFormatter and getPrettyFormatter, so an instance obtained earlier
	 * builds new formatters with whatever locale was requested last.
	 */
	private static Locale currentLocale;

	private Map<String, SimpleDateFormat> formatters;

	private PrettyTime formatterPretty;

	private DateHelper(final Locale locale) {
		currentLocale = locale;
		formatters = new HashMap<String, SimpleDateFormat>();
	}

	public synchronized static DateHelper withDefault() {
		return with(Locale.getDefault());
	}

	public synchronized static DateHelper with(final Locale locale) {
		// Any locale change replaces the instance and its caches; alternating between two locales
		// rebuilds each time.
		if (currentLocale == null || !locale.equals(currentLocale)) {
			instance = new DateHelper(locale);
		}
		return instance;
	}

	public static Integer daysBetween(final Date d1, final Date d2) {

		Integer days = null;

		if (d1 != null && d2 != null) {
			// Integer division truncates toward zero: 47 hours apart gives 1, and minus 47 hours
			// gives -1; null is returned when either date is null.
			days = (int) ((d2.getTime() - d1.getTime()) / DateHelper.DAY_MILLIS);
		}

		return days;

	}

	public synchronized String prettyFormat(final Date date) {
		String result = null;
		if (date != null) {
			try {
				result = getPrettyFormatter().format(date);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao formatar a data", e);
			}
		}
		return result;
	}

	public synchronized String prettyFormat(final String date) {
		String result = null;
		if (date != null) {
			try {
				// The text must follow DEFAULT_PATTERN, day/month/year then hours:minutes:seconds.
				Date dateParsed = this.parse(date);
				result = getPrettyFormatter().format(dateParsed);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao formatar a data", e);
			}
		}
		return result;
	}

	public synchronized String format(final Date date) {
		String result = null;
		if (date != null) {
			try {
				result = this.format(date, DEFAULT_PATTERN);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao formatar a data", e);
			}
		}
		return result;
	}

	public synchronized String formatWithPattern(final Date date, final String format) {
		String result = null;
		if (date != null && format != null) {
			try {
				result = this.format(date, format);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao formatar a data", e);
			}
		}
		return result;
	}

	public synchronized Date parse(final String date) {
		Date result = null;
		if (date != null) {
			try {
				result = this.parse(date, DEFAULT_PATTERN);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao parsear data", e);
			}
		}
		return result;
	}

	public synchronized Date parseWithPattern(final String date, final String format) {
		Date result = null;
		if (date != null && format != null) {
			try {
				result = this.parse(date, format);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao parsear data", e);
			}
		}
		return result;
	}

	public synchronized String formatAsISO(final Date date) {
		String result = null;
		if (date != null) {
			try {
				// ISO_PATTERN carries no seconds and Z writes the offset without a colon, such as
				// +0300, so parseAsISO expects that same form.
				result = this.format(date, ISO_PATTERN);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao formatar a data", e);
			}
		}
		return result;
	}

	public synchronized Date parseAsISO(final String date) {
		Date result = null;
		if (date != null) {
			try {
				result = this.parse(date, ISO_PATTERN);
			} catch (Exception e) {
				Log.e(DateHelper.class.getName(), "Erro ao parsear data", e);
			}
		}
		return result;
	}

	public synchronized String formatShort(final Date date) {
		String formated = null;
		if (date != null) {
			formated = this.getFormatter(SHORT_PATTERN).format(date);
		}
		return formated;
	}

	public synchronized String format(final Date date, final String pattern) {
		String formated = null;
		if (date != null && pattern != null) {
			formated = this.getFormatter(pattern).format(date);
		}
		return formated;
	}

	private Date parse(final String date, final String pattern) throws ParseException {
		// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
		// into the next year instead of failing.
		return this.getFormatter(pattern).parse(date);
	}

	private SimpleDateFormat getFormatter(final String pattern) {
		// Cached per pattern string for the life of the instance, built with the locale current at
		// first use and the default time zone.
		SimpleDateFormat formatter = formatters.get(pattern);
		if (formatter == null) {
			formatter = new SimpleDateFormat(pattern, currentLocale);
			formatters.put(pattern, formatter);
		}
		return formatter;
	}

	private PrettyTime getPrettyFormatter() {
		if (this.formatterPretty == null) {
			this.formatterPretty = new PrettyTime(currentLocale);
		}
		return this.formatterPretty;
	}

	public static int getDaysDifference(final Calendar calendar1, final Calendar calendar2) {
		int days = 0;
		if ((calendar1 != null) && (calendar2 != null)) {
			// Same truncating arithmetic as daysBetween, but null input gives 0 instead of null.
			days = (int) ((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / DAY_MILLIS);
		}
		return days;
	}

}
