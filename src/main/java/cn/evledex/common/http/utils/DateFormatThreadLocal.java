/*
 * Gives each thread its own SimpleDateFormat in the yyyy-MM-dd HH:mm:ss pattern, as one instance
 * is not thread-safe to share.
 */
package cn.evledex.common.http.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateFormatThreadLocal extends ThreadLocal<DateFormat>
{
	@Override
	protected final DateFormat initialValue()
	{
		return new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT);
	}
}
