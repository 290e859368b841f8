/*
 * Static helpers shared by the UI: image-service query suffixes built from three format strings,
 * link spans over web addresses found by one regular expression, pinyin of Chinese text, and the
 * MD5 hex form of a password. Several public methods are aliases that only call sizeSuffix or
 * formatText, so changing the target changes all of them. The only shared state is the lazily
 * built pinyin output format. It is created once under the class lock and reused by every toPinyin
 * call.
 */
package com.evlerix.im.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片尺寸参数、文本中的链接、拼音和密码摘要
 */
public class ImageSizeUtils {

    /**
     * Colour of links in state texts (0xFF20A9C6), the same as the list's link label.
     */
    private static final int LINK_COLOR = 0xFF20A9C6;

    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?:(?:https?|ftp)://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * Each %d takes a pixel count; sizeSuffix fills both with the same size.
     */
    private static final String CROP_FORMAT = "?imageView2/1/w/%d/h/%d";
    private static final String FIT_WIDTH_FORMAT = "?imageView2/2/w/%d";
    private static final String FIT_HEIGHT_FORMAT = "?imageView2/2/h/%d";

    private static HanyuPinyinOutputFormat pinyinFormat;

    /**
     * Image-service suffix for a square thumbnail of size x size pixels, cropped from the centre:
     * "?imageView2/1/w/100/h/100". sizeSuffix, getSizeSuffix, getSizeParam and getThumbSuffix
     * all give this.
     */
    public static String sizeSuffix(int size) {
        return String.format(CROP_FORMAT, size, size);
    }

    public static String getSizeSuffix(int size) {
        return sizeSuffix(size);
    }

    public static String getSizeParam(int size) {
        return sizeSuffix(size);
    }

    public static String getThumbSuffix(int size) {
        return sizeSuffix(size);
    }

    /**
     * Suffix for an image scaled down to at most this height, keeping its proportions.
     */
    public static String heightSuffix(int height) {
        // E.g. heightSuffix(200) gives "?imageView2/2/h/200".
        return String.format(FIT_HEIGHT_FORMAT, height);
    }

    /**
     * Suffix for an image scaled down to at most this width, keeping its proportions.
     */
    public static String getImageSuffix(int width) {
        // E.g. getImageSuffix(640) gives "?imageView2/2/w/640".
        return String.format(FIT_WIDTH_FORMAT, width);
    }

    /**
     * Returns the one compiled Pattern. A Pattern can be shared between threads, and each caller
     * makes its own Matcher.
     */
    public static Pattern urlPattern() {
        return URL_PATTERN;
    }

    /**
     * The text with each web address in it made a LinkSpan; null gives "". formatContent and
     * loadSpannedText give the same.
     */
    public static CharSequence formatText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Spans are set on a new SpannableString, so the input string itself is unchanged.
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new LinkSpan(LINK_COLOR, matcher.group()), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence formatContent(String text) {
        return formatText(text);
    }

    public static CharSequence loadSpannedText(String text) {
        return formatText(text);
    }

    /**
     * Pinyin of the text, lower case without tones ("张三" gives "zhangsan"); characters that are
     * not Chinese are kept as they are. Null gives "".
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = null;
            // Only characters in the basic CJK Unified Ideographs block are looked up; letters,
            // digits, punctuation and ideographs from other blocks are copied unchanged.
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                try {
                    // A character with several readings gets several entries, and the first is
                    // taken below. An empty or null result falls through to copying the character.
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, getPinyinFormat());
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A rejected format combination also falls back to copying the character.
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The password as the server expects it: the MD5 digest of its UTF-8 bytes, 32 lower-case
     * hex digits. Null is treated as "".
     */
    public static String encode(String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // UTF-8 is fixed, so a password with Chinese characters gives the same digest on every
            // device.
            byte[] digest = md5.digest((password == null ? "" : password).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xF masks undo the sign extension of negative bytes. Byte 0xAB is -85, -85
                // >> 4 is -6, and -6 & 0xF is 10, giving 'a'; -85 & 0xF is 11, giving 'b'. Every
                // byte gives two digits, so 0x05 gives "05", not "5".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these catches only turn
            // checked exceptions into unchecked ones.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized, so two threads calling toPinyin at once do not both build the format; every
     * later call returns the same instance.
     */
    private static synchronized HanyuPinyinOutputFormat getPinyinFormat() {
        if (pinyinFormat == null) {
            pinyinFormat = new HanyuPinyinOutputFormat();
            pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // WITH_V writes ü as v; e.g. 绿 becomes "lv".
            pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        }
        return pinyinFormat;
    }
}
