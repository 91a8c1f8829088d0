package cn.evledex.common.http.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateFormatThreadLocal extends ThreadLocal
{
	@SuppressWarnings("unused")
	private static DateFormat createDateFormat()
	{
		return new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT);
	}
	
	/**
	 * Each thread gets its own formatter on its first get(), so no SimpleDateFormat from this
	 * holder is shared between threads.
	 */
	@Override
	protected final Object initialValue()
	{
		return new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT);
	}
}
