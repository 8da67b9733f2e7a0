/*
 * Static helpers for formatting times and byte sizes, taking a file's base name and building asset
 * URLs for locale-specific HTML documents.
 */
package com.meltelin.mediacenter.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public class Utils {
	public static final String DOCUMENT_DIRECTORY = "document/%y%z/";
	public static final String DOCUMENT_DEFAULT_DIRECTORY = "document/zh_cn";
	
	public static final String DOCUMENT_ABOUT = "about.html";
	public static final String DOCUMENT_COPYRIGHT = "copyright.html";
	public static final String DOCUMENT_HELP = "help.html";
	
	public static final String ASSET_PREFIX = "file:///android_asset/";
	
	public static final String SYSTEM_VERSION = Build.VERSION.RELEASE;
	/**
	 * Shared by every stringForTime call and cleared at the start of each one, so a returned
	 * string is built from that call alone.
	 */
	private static final StringBuilder mStrBuilder = new StringBuilder();
    private static final Formatter mFormatter = new Formatter(mStrBuilder, Locale.getDefault());
	
	/**
	 * Hours are not wrapped: 3725000 ms is 3725 s, giving "1:02:05".
	 */
	public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mStrBuilder.setLength(0);
        return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
    }
	
	public static class Tools {
		
		/**
		 * Picks the largest unit that does not print as "0" and the locale's decimal separator:
		 * 5000000 bytes is "0.00 Gb ", then "4.77 Mb ". Results end with a space.
		 */
		public static String toSize(long size) {
			String ret;
			String zero = "0" + new DecimalFormatSymbols().getDecimalSeparator();
			ret = toGb(size);
			if (ret.startsWith(zero)) {
				ret = toMb(size);
				if (ret.startsWith(zero)) {
					ret = toKb(size);
				}
			}
			return ret;
		}
		
		public static String toKb(long bytes) {
			return String.format("%.2f Kb ", (double) bytes / 1024);
		}

		public static String toMb(long bytes) {
			return String.format("%.2f Mb ", (double) bytes / 1048576);
		}

		public static String toGb(long bytes) {
			return String.format("%.2f Gb ", (double) bytes / 1073741824);
		}
		
		/**
		 * Returns the text between the last slash and the last dot, so "/music/song.mp3" gives
		 * "song". It returns null if path is null or if the last dot comes before the last slash.
		 */
		public static String getFileName(String path) {
			String name = null;
			try {
				if (path.contains(".")) {
					name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
				} else {
					name = path.substring(path.lastIndexOf("/"));
				}
			} catch (Exception e) {
				
			}
			return name;
		}
		
		/**
		 * Fields are not zero-padded: 3725000 ms gives "1:2:5".
		 */
		public static String toDuration(long ms) {
			long hours = ms / (1000 * 60 * 60);
			long minutes = (ms - hours * 1000 * 60 * 60) / (1000 * 60);
			long seconds = (ms - minutes * 1000 * 60 - hours * 1000 * 60 * 60)/1000;
			return hours + ":" + minutes + ":" + seconds;
		}
		
		/**
		 * Opens the asset only to test whether it exists, then closes it at once. For language
		 * "en" and country "US" it tries "document/en_us/" + name, then "document/en/" + name, and
		 * if both fail uses "document/zh_cn/" + name. The chosen path is returned under the
		 * android_asset URL prefix.
		 */
		public static String getHtmlDocument(Context context, String name) {
			Locale locale = Locale.getDefault();
			AssetManager asset_manager = context.getAssets();
			
			boolean use_country = true;
			boolean use_default = false;
			
			String path = DOCUMENT_DIRECTORY + name;
			path = path.replace("%y", locale.getLanguage().toLowerCase());
			path = path.replace("%z", "_" + locale.getCountry().toLowerCase());
			
			InputStream is = null;
			try {
				is = asset_manager.open(path);
			} catch (Exception e) {
				use_country = false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
			
			// fall back to the language-only directory
			if (!use_country) {
				path = DOCUMENT_DIRECTORY + name;
				path = path.replace("%y", locale.getLanguage().toLowerCase());
				path = path.replace("%z", "");
				
				try {
					is = asset_manager.open(path);
				} catch (Exception e) {
					use_default = true;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}
			
			if (use_default) {
				path = DOCUMENT_DEFAULT_DIRECTORY + "/" + name;
			}
			
			return ASSET_PREFIX + path;
		}
	}
}
