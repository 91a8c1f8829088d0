/*
 * Writes Android log lines at debug, info, warn and error level, all gated by one static switch
 * that starts off. Each public method checks the switch, then formats the text before passing it
 * to android.util.Log with the same tag. The plain form is "[tag][content]". Variants that take a
 * Class look up the caller in the current stack, and variants that take a Throwable read the
 * throwable's own trace. When that caller info is found, it is placed between the tag and the
 * content.
 */
package cn.evledex.common.http.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * 日志打印工具类
 */

public class AsyncHttpLog {

	// log level
	private static final int LEVEL_DEBUG = 0;
	private static final int LEVEL_INFO = 1;
	private static final int LEVEL_WARN = 2;
	private static final int LEVEL_ERROR = 3;
	/**
	 * Starts false, so every public method writes nothing until enableLog is called; disableLog
	 * turns all output off again.
	 */
	private static boolean enabled = false;

	/**
	 * 开启日志
	 */
	public static void enableLog() {
		enabled = true;
	}

	/**
	 * 停止日志
	 */
	public static void disableLog() {
		enabled = false;
	}

	// ======================================== debug
	// ============================================

	public static void d(String tag, String content) {
		if (enabled) {
			Log.d(tag, buildSimpleMessage(tag, content));
		}
	}

	/**
	 * With a class, the message gains the class, method and line of the first stack frame whose
	 * class name contains cls's name; if no frame matches, the caller info is null and only tag
	 * and content appear.
	 */
	public static void d(Class<?> cls, String tag, String content) {
		if (enabled) {
			if (cls != null) {
				String[] caller = getCallerStackTrace(cls.getName());
				String logContent = buildLogMessage(caller, tag, content);
				Log.d(tag, logContent);
			} else {
				Log.d(tag, buildSimpleMessage(tag, content));
			}
		}
	}

	// ======================================== info
	// ============================================

	public static void i(String tag, String content) {
		if (enabled) {
			Log.i(tag, buildSimpleMessage(tag, content));
		}
	}

	public static void i(Class<?> cls, String tag, String content) {
		if (enabled) {
			if (cls != null) {
				String[] caller = getCallerStackTrace(cls.getName());
				String logContent = buildLogMessage(caller, tag, content);
				Log.i(tag, logContent);
			} else {
				Log.i(tag, buildSimpleMessage(tag, content));
			}
		}
	}

	// ======================================== warn
	// ============================================

	public static void w(String tag, String content) {
		if (enabled) {
			Log.w(tag, buildSimpleMessage(tag, content));
		}
	}

	public static void w(String tag, Throwable tr) {
		if (enabled) {
			Log.w(tag, tr);
		}
	}

	public static void w(Class<?> cls, String tag, String content) {
		if (enabled) {
			if (cls != null) {
				String[] caller = getCallerStackTrace(cls.getName());
				String logContent = buildLogMessage(caller, tag, content);
				Log.w(tag, logContent);
			} else {
				Log.w(tag, buildSimpleMessage(tag, content));
			}
		}
	}

	/**
	 * Caller info comes from the given throwable's trace via getStackTraceInfo rather than the
	 * current stack, and the throwable itself is not passed to Log.w, so its trace is not printed.
	 */
	public static void w(Throwable cls, String tag, String content) {
		if (enabled) {
			if (cls != null) {
				String[] caller = getStackTraceInfo(cls);
				String logContent = buildLogMessage(caller, tag, content);
				Log.w(tag, logContent);
			} else {
				Log.w(tag, buildSimpleMessage(tag, content));
			}
		}
	}

	// ======================================== error
	// ============================================

	public static void e(String tag, String content) {
		if (enabled) {
			Log.e(tag, buildSimpleMessage(tag, content));
		}
	}

	public static void e(String tag, String content, boolean error) {
		if (enabled) {
			Log.e(tag, buildSimpleMessage(tag, content));
		}
	}

	public static void e(String tag, Throwable tr) {
		if (enabled) {
			// Logs an empty message, so the output is just the throwable's stack trace as Log.e
			// prints it.
			Log.e(tag, "", tr);
		}
	}

	public static void e(Class<?> cls, String tag, String content) {
		if (enabled) {
			if (cls != null) {
				String[] caller = getCallerStackTrace(cls.getName());
				String logContent = buildLogMessage(caller, tag, content);
				Log.e(tag, logContent);
			} else {
				Log.e(tag, buildSimpleMessage(tag, content));
			}
		}
	}

	/**
	 * The header comes from the throwable's trace, and the throwable is also passed to Log.e, so
	 * its full trace follows the message.
	 */
	public static void e(String tag, String content, Throwable tr) {
		if (enabled) {
			if (tr != null) {
				String[] caller = getStackTraceInfo(tr);
				String logContent = buildLogMessage(caller, tag, content);
				Log.e(tag, logContent, tr);
			} else {
				Log.e(tag, buildSimpleMessage(tag, content));
			}
		}
	}

	private static boolean isNetworkException(Throwable e) {
		if (e == null)
			return false;
		return (e instanceof BindException)
				|| (e instanceof ConnectException)
				|| (e instanceof HttpRetryException)
				|| (e instanceof MalformedURLException)
				|| (e instanceof NoRouteToHostException)
				|| (e instanceof PortUnreachableException)
				|| (e instanceof ProtocolException)
				|| (e instanceof SocketException)
				|| (e instanceof SocketTimeoutException)
				|| (e instanceof UnknownHostException)
				|| (e instanceof UnknownServiceException)
				|| (e instanceof URISyntaxException);
	}

	/**
	 * 用来获取调用类的堆栈信息:className,fileName,method,line
	 * 
	 * @return 数组[0]=className，数组[1]=fileName，数组[2]=method，数组[3]=line
	 */
	private static String[] getCallerStackTrace(String clsLogName) {
		if ((null == clsLogName) || (TextUtils.isEmpty(clsLogName))) {
			return null;
		}
		String[] ste = null;
		// A new Throwable captures the current thread's stack, which holds this method and the
		// AsyncHttpLog method that called it before the app's own frames.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		if (null == stackTrace)
			return ste;

		int index = -1;
		// Matching uses contains rather than equals, so a name like com.x.Foo also matches frames
		// of nested classes such as com.x.Foo$1; the first, innermost match wins.
		for (int i = 0; i < stackTrace.length; i++) {
			if (stackTrace[i].getClassName().contains(clsLogName)) {
				index = i;
				break;
			}
		}

		// ste stays null when nothing matches, which buildLogMessage treats as no caller info.
		if (index >= 0) {
			ste = new String[4];
			ste[0] = stackTrace[index].getClassName();
			ste[1] = stackTrace[index].getFileName();
			ste[2] = stackTrace[index].getMethodName();
			ste[3] = String.valueOf(stackTrace[index].getLineNumber());
		}

		return ste;
	}

	/**
	 * 用来获取异常的堆栈信息:className,fileName,method,line
	 * 
	 * @param throwable
	 *            异常
	 * @return 数组[0]=className，数组[1]=fileName，数组[2]=method，数组[3]=line
	 */
	private static String[] getStackTraceInfo(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		String[] ste = null;
		// Reads the third frame, index 2, of the throwable's trace; the file name in ste[1] is
		// filled but buildLogMessage never prints it.
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		if (stackTrace != null) {
			ste = new String[4];
			ste[0] = stackTrace[2].getClassName();
			ste[1] = stackTrace[2].getFileName();
			ste[2] = stackTrace[2].getMethodName();
			ste[3] = String.valueOf(stackTrace[2].getLineNumber());
		}
		return ste;
	}

	/**
	 * 堆栈转为字符串
	 * 
	 * @param throwable
	 *            异常
	 * @return 打印的String
	 */
	private static String getStackTraceString(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

	private static String buildLogMessage(String[] ste, String tag,
			String content) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[" + tag + "]");
		if (ste != null) {
			buffer.append("[" + ste[0] + "]");
			buffer.append("[" + ste[2] + "]");
			buffer.append("[line:" + ste[3] + "] \n");
		}
		buffer.append("[" + content + "]");
		return buffer.toString();
	}

	/**
	 * A null tag or content appears as the text null inside its brackets.
	 */
	private static String buildSimpleMessage(String tag, String content) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[" + tag + "]");
		buffer.append("[" + content + "]");
		return buffer.toString();
	}

}
