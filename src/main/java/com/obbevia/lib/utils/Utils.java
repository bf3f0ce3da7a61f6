/*
 * Groups unrelated static helpers for dates, dialogs, views, device info, hashing and URLs. The
 * only shared state is the stored context; getResourceDir, initResources, showToast and
 * getPixelFromDp throw NullPointerException if it is not set. The date helpers build a new
 * SimpleDateFormat on each call, so no formatter is shared between threads. debugAssert and
 * debugMsg read Config.isDebug, so they behave differently in debug and release builds.
 */
package com.obbevia.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide static helpers. setContext must run first: showToast, getPixelFromDp and the
 * resource directories use the stored (application) context.
 */
public class Utils {
	
	/**
	 * In release builds only MSG_USR_ERROR reaches the user; see debugMsg.
	 */
	public enum MsgTypes {
		MSG_ERROR,
		MSG_USR_ERROR
	}
	
	/**
	 * Each value names one subdirectory, and initResources creates one per value.
	 */
	public enum ResourceType {
		RESOURCE
	}
	
	/**
	 * Shared by every caller in the process; setContext replaces it for all of them.
	 */
	private static Context context = null;
	
	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
	
	/**
	 * Creates the directory of every resource type for contentDir.
	 */
	public static void initResources(String contentDir) {
		for (ResourceType type : ResourceType.values()) {
			// mkdirs also creates missing parents, and its result is ignored, so a directory that
			// already exists causes no error.
			new File(getResourceDir(contentDir, type)).mkdirs();
		}
	}
	
	/**
	 * The app's files dir, then contentDir when not null, then the type's name in lower case, with
	 * no trailing slash: for example ".../files/tvf/resource".
	 */
	public static String getResourceDir(String contentDir, ResourceType type) {
		File dir = context.getFilesDir();
		if (contentDir != null) {
			dir = new File(dir, contentDir);
		}
		// The lower-cased enum name is the folder name, so RESOURCE becomes resource. A null
		// contentDir puts the folder directly under the files dir.
		return new File(dir, type.name().toLowerCase()).getAbsolutePath();
	}
	
	/**
	 * Parses Config.DATE_FORMAT in the device's default time zone; other text throws.
	 */
	public static Date parseCMSDate(String s) throws ParseException {
		return new SimpleDateFormat(Config.DATE_FORMAT).parse(s);
	}
	
	public static String convertToCMSDateString(Date d) {
		return new SimpleDateFormat(Config.DATE_FORMAT).format(d);
	}
	
	/**
	 * True only when a lies strictly before b.
	 */
	public static boolean isDateOlder(Date a, Date b) {
		return a.before(b);
	}
	
	/**
	 * Time from then to now as text such as "3 mins ago", in whole minutes, hours or days.
	 */
	public static String formatDateDiff(Date now, Date then) {
		// Whole minutes, truncated: 90 s gives 1. A then later than now gives a negative count,
		// which falls through to just now.
		long mins = (now.getTime() - then.getTime()) / (60 * 1000);
		long n;
		String unit;
		// Each unit is whole and truncated: 59 mins stays in minutes, 119 mins gives 1 hour ago,
		// and 1500 mins gives 1 day ago.
		if (mins < 60) {
			n = mins;
			unit = "min";
		} else if (mins < 24 * 60) {
			n = mins / 60;
			unit = "hour";
		} else {
			n = mins / (24 * 60);
			unit = "day";
		}
		if (n < 1) {
			return "just now";
		}
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}
	
	public static String convertToDisplayDate(Date d) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(d);
	}
	
	public static Date convertUnixTimeStampToDate(int seconds) {
		// 1000L makes the product a long; as an int, any value above about 2.1 million seconds
		// would overflow.
		return new Date(seconds * 1000L);
	}
	
	/**
	 * Whole years from dob to now: a year counts only once its anniversary is reached.
	 */
	public static int getYearDiff(Date now, Date dob) {
		Calendar n = Calendar.getInstance();
		n.setTime(now);
		Calendar b = Calendar.getInstance();
		b.setTime(dob);
		int years = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// A birthday later in the year, or later in the same month, has not happened yet, so one
		// year comes off. Ten calendar years apart, one day before the birthday, gives 9.
		if (n.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| (n.get(Calendar.MONTH) == b.get(Calendar.MONTH)
						&& n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return years;
	}
	
	/**
	 * The dialog is not shown: callers show it, or hand it to a task that does.
	 */
	public static ProgressDialog createDialog(Context c, String message, int style) {
		ProgressDialog d = new ProgressDialog(c);
		d.setMessage(message);
		d.setProgressStyle(style);
		return d;
	}
	
	/**
	 * The button dismisses the dialog and then calls onDismiss, which may be null.
	 */
	public static Dialog customAlertDialog(Context c, int theme, int layoutId, int titleViewId, int msgViewId,
			int dismissButtonId, String title, String msg, final View.OnClickListener onDismiss) {
		final Dialog d = new Dialog(c, theme);
		// The layout must hold TextViews at titleViewId and msgViewId and a view at
		// dismissButtonId. A missing id throws NullPointerException, and a view that is not a
		// TextView throws ClassCastException.
		d.setContentView(layoutId);
		((TextView) d.findViewById(titleViewId)).setText(title);
		((TextView) d.findViewById(msgViewId)).setText(msg);
		d.findViewById(dismissButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if (onDismiss != null) {
					onDismiss.onClick(v);
				}
			}
		});
		return d;
	}
	
	/**
	 * Posted to the main looper, so any thread may call it.
	 */
	public static void showToast(final String msg, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
	
	public static int getPixelFromDp(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating, which rounds to the nearest pixel: 3 dp at density 1.5 is
		// 4.5, which becomes 5.
		return (int) (dp * density + 0.5f);
	}
	
	public static void enable(View v) {
		setEnabled(v, true);
	}
	
	public static void disable(View v) {
		setEnabled(v, false);
	}
	
	/**
	 * Recurses through the whole subtree, so every descendant gets the same state, not only v.
	 */
	private static void setEnabled(View v, boolean enabled) {
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); ++i) {
				setEnabled(vg.getChildAt(i), enabled);
			}
		}
	}
	
	/**
	 * Sets l on v and every descendant, except ignore and its subtree (ignore may be null).
	 */
	public static void setClickListenerOnChildren(View.OnClickListener l, View v, View ignore) {
		// A null v ends that branch. The check against ignore is by identity, and ignore's
		// children are skipped along with it.
		if (v != null && v != ignore) {
			v.setOnClickListener(l);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); ++i) {
					setClickListenerOnChildren(l, vg.getChildAt(i), ignore);
				}
			}
		}
	}
	
	/**
	 * The condition is always evaluated. On false an error is logged, and in debug builds thrown.
	 */
	public static void debugAssert(boolean cond) {
		if (!cond) {
			RuntimeException e = new RuntimeException("Assertion failed");
			Log.e("Utils", "Assertion failed", e);
			if (Config.isDebug) {
				throw e;
			}
		}
	}
	
	/**
	 * Logs msg. A MSG_USR_ERROR, and in debug builds every message, is also shown as a toast.
	 */
	public static void debugMsg(String msg, MsgTypes type) {
		Log.e("Utils", type + ": " + msg);
		if (type == MsgTypes.MSG_USR_ERROR || Config.isDebug) {
			showToast(msg, Toast.LENGTH_SHORT);
		}
	}
	
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * The name of the first Google account, or null when there is none or the permission is
	 * missing.
	 */
	public static String getEmail(Context c) {
		try {
			Account[] accounts = AccountManager.get(c).getAccountsByType("com.google");
			if (accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (SecurityException e) {
			Log.e("Utils", e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Like PHP's hash_hmac: the MAC of data under key, as lower-case hex.
	 */
	public static String hash_hmac(String algorithm, String data, String key) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes(utf8), algorithm));
			byte[] raw = mac.doFinal(data.getBytes(utf8));
			StringBuilder sb = new StringBuilder();
			for (byte b : raw) {
				// Two lower-case hex digits per byte. The & 0xf drops the sign bits, so byte -1
				// gives ff.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (java.security.GeneralSecurityException e) {
			// An unknown algorithm or a rejected key is raised as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The query string of url as decoded name/value pairs; a name without "=" maps to "".
	 */
	public static Map<String, String> getArgs(URL url) throws UnsupportedEncodingException {
		Map<String, String> args = new HashMap<String, String>();
		// getQuery returns the query still encoded, so names and values are decoded below, where +
		// becomes a space.
		String query = url.getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				// Example: a=1&b&a=2 gives a = "2" and b = "". In a HashMap, a repeated name keeps
				// its last value.
				args.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return args;
	}
	
	/**
	 * The extension of the URL's last path segment without the dot ("" when it has none); query
	 * and fragment are ignored.
	 */
	public static String getExtensionFromUrl(String url) {
		// The limit of 2 keeps everything before the first ? or #: a/b.tar.gz?x=1 gives the path
		// a/b.tar.gz and the extension gz.
		String path = url.split("[?#]", 2)[0];
		// Only the last segment counts, so a dot in a directory name, as in a.b/c, gives "".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
	
	/**
	 * lock.wait() for a caller that holds the monitor; an interrupt only ends the wait.
	 */
	public static void safeWait(Object lock) {
		try {
			// Object.wait throws IllegalMonitorStateException if the caller does not hold the
			// monitor, and it can return without a notify, so callers recheck their condition in a
			// loop.
			lock.wait();
		} catch (InterruptedException e) {
			// The thread's interrupt status is cleared when InterruptedException is thrown, and it
			// is not set again here.
			Log.w("Utils", "wait interrupted", e);
		}
	}
}
