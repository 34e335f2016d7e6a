/*
 * Static string and int-array checks, where a null or empty string counts as absent.
 */
package com.garrador.utils;

public class StringUtils {

	/** 是否为非空字符串 */
	public static boolean isNotNull(String source) {
		if (source == null || source.length() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/** 两个字符串对比 */
	public static boolean isStrEqual(String str1, String str2) {
		// Two empty strings compare as unequal here, unlike with equalsIgnoreCase.
		if (!StringUtils.isNotNull(str1) || !StringUtils.isNotNull(str2)) {
			return false;
		} else {
			return str1.equalsIgnoreCase(str2);
		}
	}

	/** 判断某个int数字是否在数组当中 */
	public static boolean isArrayContainInteger(int[] arr, int target) {
	    for(int i : arr){
	        if(target == i){
	            return true;
	        }
	    }
	    return false;
	}

	/** 根据positions string生成int数组 */
	public static int[] stringToInts(String source) {
		if (!isNotNull(source)) {
			return null;
		} else {
			source = source.trim();
			// Each remaining character becomes one int: "1 2 3" gives {1,2,3}, "12" gives {1,2}, a
			// non-digit throws NumberFormatException, and all spaces gives an empty array.
			source = source.replace(" ", "");
			int length = source.length();
			int[] result = new int[length];
			for (int i = 0; i < length; i++) {
				String s = source.substring(i, i + 1);
				result[i] = Integer.parseInt(s);
			}
			return result;
		}
	}
}
