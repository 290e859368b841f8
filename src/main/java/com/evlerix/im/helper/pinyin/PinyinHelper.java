/*
 * Converts names to pinyin with pinyin4j. Each Chinese character becomes its first listed reading,
 * in lowercase without tone marks, and every other character is copied unchanged. Both public
 * methods share convert and differ only in whether each reading is cut to its first letter.
 */
package com.evlerix.im.helper.pinyin;

import com.evlerix.im.model.Contacts;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音：姓名转拼音（排序用）和拼音首字母（检索用），基于 pinyin4j
 */
public class PinyinHelper {

    /**
     * 选好联系人后的回调
     */
    public interface Callback {
        void onContactsPicked(Contacts contacts);
    }

    /**
     * 汉字换成小写无声调拼音（ü 写作 v），其他字符照抄；null 得到 ""
     */
    public static String toPinyin(String text) {
        return convert(text, false);
    }

    /**
     * 每个汉字只取拼音首字母，其他字符照抄
     */
    public static String toPinyinInitials(String text) {
        return convert(text, true);
    }

    /**
     * A new output format is built on every call. The input is trimmed first, so outer spaces
     * never appear in the result. For example, " 张三 " gives "zhangsan", or "zs" with initials
     * only, and "Tom李" gives "Tomli".
     */
    private static String convert(String text, boolean initialsOnly) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            String[] pinyins = null;
            // Only characters in this basic CJK ideograph range are looked up. Letters, digits and
            // symbols never reach pinyin4j.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                try {
                    pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            // A character with several readings uses the first one. No result, or an empty first
            // reading, falls back to the character itself.
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                sb.append(initialsOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
