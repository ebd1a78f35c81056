/*
 * Looks up resources of the host app by name at run time, calling Resources.getIdentifier with the
 * Resources and package name captured by init. init must run before any lookup; before that, or
 * after destroy, the id getters return 0, getDrawable returns null and the string getters return
 * the name wrapped in "!!" markers. The string, drawable and plural helpers first resolve an id
 * through the matching id getter, then load the value only when that id is not 0.
 */
package cn.telvebex.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesUtil {

	/**
	 * Static, so one init serves every caller in the process; a later init with another context
	 * replaces both fields.
	 */
	private static Resources              resources;

	private static String                 defaultPackage;

	/**
	 * Resource type names passed as the defType argument of getIdentifier.
	 */
	public static final class Type {

		public static final String        MENU              = "menu";
		public static final String        COLOR              = "color";
		public static final String        ANIM              = "anim";
		public static final String        ID                = "id";
		public static final String        DRAWABLE          = "drawable";
		public static final String        DIMEN             = "dimen";
		public static final String        LAYOUT            = "layout";
		public static final String        PLURALS           = "plurals";
		public static final String        STRING            = "string";
		public static final String        ARRAY             = "array";
		public static final String        STYLE             = "style";
		public static final String        XML               = "xml";
		public static final String		   RAW				 = "raw";
	}

	public static int getMenu(String name) {
		// getIdentifier returns 0 when no resource of that name and type exists, so 0 stands for
		// both "not initialized" and "not found".
		return resources == null ? 0 : resources.getIdentifier(name, Type.MENU, defaultPackage);
	}
	
	public static int getAnim(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.ANIM, defaultPackage);
	}
	
	public static int getColor(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.COLOR, defaultPackage);
	}

	public static int getDrawableId(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.DRAWABLE, defaultPackage);
	}

	public static int getDimen(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.DIMEN, defaultPackage);
	}

	public static int getLayout(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.LAYOUT, defaultPackage);
	}

	static int getPlurals(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.PLURALS, defaultPackage);
	}

	public static int getId(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.ID,
				defaultPackage);
	}

	public static int getString(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.STRING, defaultPackage);
	}

	/**
	 * Example: for a missing name "title" this returns "!!title!!" before init but "" after init,
	 * whereas getRStringWithMarker returns "!!title!!" in both cases.
	 */
	public static String getRString(String name) {
		if (resources == null) {
			return new StringBuilder("!!").append(name).append("!!").toString();
		}

		final int resId = getString(name);

		return resId == 0 ? "" : resources.getString(resId);
	}

	public static int getArray(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.ARRAY, defaultPackage);
	}

	public static int getStyle(String name) {
		return resources == null ? 0 : resources.getIdentifier(name,
				Type.STYLE, defaultPackage);
	}

	public static int getXml(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.XML,
				defaultPackage);
	}

	public static Drawable getDrawable(String name) {
		if (resources == null) {
			return null;
		}

		int resId = getDrawableId(name);

		return resId == 0 ? null : resources.getDrawable(resId);
	}

	public static String getRStringWithMarker(String name) {
		if (resources == null) {
			return new StringBuilder("!!").append(name).append("!!")
					.toString();
		}

		final int resId = getString(name);

		return resId == 0 ? new StringBuilder("!!").append(name).append("!!")
				.toString() : resources.getString(resId);
	}

	/**
	 * Picks the plural form for quantity and formats it with args; a plural that cannot be found
	 * yields the marked name instead of throwing.
	 */
	public static String getQuantityString(String name, int quantity,
			Object[] args) {
		if (resources == null) {
			return new StringBuilder("!!").append(name).append("!!")
					.toString();
		}

		final int resId = getPlurals(name);

		return resId == 0 ? new StringBuilder("!!").append(name).append("!!")
				.toString() : resources.getQuantityString(resId, quantity, args);
	}

	/**
	 * Package-private, so only code in this package can reset the state, after which every getter
	 * falls back as it does before init.
	 */
	static void destroy() {
		resources = null;
		defaultPackage = null;
	}

	public static void init(Context context) {
		resources = context.getResources();
		defaultPackage = context.getPackageName();
	}
}
