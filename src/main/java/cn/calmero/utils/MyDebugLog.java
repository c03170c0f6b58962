/*
 * Wraps android.util.Log behind a single switch: every public log method drops a null message and
 * returns when loggable is false. Otherwise it logs under the tag "mylog", or, in the two-argument
 * overloads, under "mylog" followed by the first argument. loggable starts from
 * Configs.IsLoggable, which is false. A private helper appends timestamped lines to a file, and
 * createErrorMsg pulls a short message out of a JSON error.
 */
package cn.calmero.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MyDebugLog {

	private static final String tag = "mylog";
	/**
	 * Read once at class load; nothing shown assigns it afterwards.
	 */
	private static boolean loggable = Configs.IsLoggable;
	private static String logfilename = null;

	private class Configs {
		public final static boolean IsLoggable = false;
		public final static boolean IsRecordInExternalStorage = false;
		public final static boolean IsLogInFile = false;
		public final static String MyLogFile = "MyLogFile.txt";
	}

	private static void record(String msg) {
		BufferedWriter bw;
		FileWriter fw = null;

		try {
			if (logfilename == null) {
				logfilename = Configs.MyLogFile;
			}
			File rootDir = new File("/");
			// When the root directory is not writable the message is dropped with no error.
			if (rootDir.canWrite()) {
				File logFile;
				logFile = new File(rootDir, logfilename);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// true opens the file in append mode, so each call adds one line shaped like
				// "<timestamp>---->msg".
				fw = new FileWriter(logFile, true);
				bw = new BufferedWriter(fw);
				SimpleDateFormat simp = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = new Date(System.currentTimeMillis());
				bw.write(simp.format(date) + "---->");
				bw.write(msg + "\n");
				bw.close();
			}
		} catch (IOException e) {
			// The failure is reported through e, so it is itself silent while loggable is false.
			e("Could not write file " + e.getMessage());
		}
	}

	public static void i(String msg) {
		if (msg == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.i(tag, msg);
	}

	public static void withTime(String msg) {
		if (msg == null) {
			return;
		}
		// The division is on a long, so the seconds are already whole: 5123 ms gives 5, and floor
		// changes nothing.
		double re = Math.floor(System.currentTimeMillis() / 1000);
		int t = (int) re;
		i(msg + " Time: " + String.valueOf(t));
	}

	public static void d(String msg) {
		if (msg == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		if (msg == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.e(tag, msg);
	}

	public static void v(String msg) {
		if (msg == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.v(tag, msg);
	}

	public static void w(String msg) {
		if (msg == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.w(tag, msg);
	}

	/**
	 * Only msgTwo is null-checked; msg is appended to the tag, so i("Net", "x") logs "x" under
	 * "mylogNet".
	 */
	public static void i(String msg, String msgTwo) {
		if (msgTwo == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.i(tag + msg, msgTwo);
	}

	public static void d(String msg, String msgTwo) {
		if (msgTwo == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.d(tag + msg, msgTwo);
	}

	public static void e(String msg, String msgTwo) {
		if (msgTwo == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.e(tag + msg, msgTwo);
	}

	public static void v(String msg, String msgTwo) {
		if (msgTwo == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.v(tag + msg, msgTwo);
	}

	public static void w(String msg, String msgTwo) {
		if (msgTwo == null) {
			return;
		}
		if (!loggable) {
			return;
		}
		Log.w(tag + msg, msgTwo);
	}

	/**
	 * 创建异常信息
	 * 
	 * @return 异常信息
	 */
	public static String createErrorMsg(JSONObject errorString) {

		// optString gives an empty string rather than null for a missing key, so myErrorString is
		// null only when errorString is null.
		String myErrorString = errorString == null ? null : errorString.optString("errorMsg");
		if (errorString != null) {
			MyDebugLog.e("createErrorMsg:" + errorString.toString());
		}
		if (myErrorString == null) {
			return "unknow error";
		}
		// Keeps the text after the last colon, so "code:timeout" gives "timeout"; with no colon
		// lastIndexOf is -1 and the whole string is returned.
		return myErrorString.substring(myErrorString.lastIndexOf(':') + 1);
	}
}
