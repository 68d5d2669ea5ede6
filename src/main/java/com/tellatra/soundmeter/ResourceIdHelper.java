/*
 * Resolves resource ids by name through reflection on the app's generated R classes, so callers
 * can fetch a drawable or string without a compile-time reference; failed lookups yield -1 or null
 * instead of throwing.
 */
package com.tellatra.soundmeter;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {
	// Looks up <package>.R$<type>.<idStrInR> by reflection; returns -1 if not found
	public static int getResourceId(Context context, String type, String idStrInR) {
		int resourceId = -1;
		if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(idStrInR)) {
			return resourceId;
		}

		try {
			String thisPackage = context.getPackageName();
			String classPathInR = thisPackage + ".R$" + type;
			Class<?> cls = Class.forName(classPathInR);
			Field field = cls.getField(idStrInR);
			// The field is static, so the object passed to getInt is not used; any failure, such
			// as a missing class or field, is printed and leaves -1.
			resourceId = field.getInt(cls);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}
	
	public static String getCustomVarInStringResource(Context context, String varName){
		String res = null;
		int id = getResourceId(context, 
				"string", varName);
		// Returns null when no string resource has that name.
		if (id != -1) {
			res = context.getString(id);
		}
		return res;
	}
}
