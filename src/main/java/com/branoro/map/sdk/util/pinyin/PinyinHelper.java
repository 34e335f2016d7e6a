package com.branoro.map.sdk.util.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Writes Chinese text as pinyin (through pinyin4j): each Chinese character becomes its first
 * reading, separated by the separator; other characters stay as they are.
 */
public final class PinyinHelper {

    private PinyinHelper() {
    }

    public static String convertToPinyinString(String text, String separator, PinyinFormat format) {
        HanyuPinyinOutputFormat out = new HanyuPinyinOutputFormat();
        out.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        out.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        out.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        boolean lastPinyin = false;
        for (char c : text.toCharArray()) {
            String[] readings;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, out);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                readings = null;
            }
            if (readings != null && readings.length > 0) {
                if (lastPinyin) {
                    sb.append(separator);
                }
                sb.append(readings[0]);
                lastPinyin = true;
            } else {
                sb.append(c);
                lastPinyin = false;
            }
        }
        return sb.toString();
    }
}
