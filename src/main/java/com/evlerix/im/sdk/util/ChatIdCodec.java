/*
 * Static helpers for the text forms the protocol uses: URL-encoding fields, cutting chat ids out
 * of JIDs, MD5 names for files, digits-only phone numbers and image size suffixes. decode() runs
 * extractId() before URL-decoding, so it accepts both encoded fields and full JIDs. All methods
 * are stateless, and formatting uses Locale.US so digits are always ASCII.
 */
package com.evlerix.im.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 协议用的编码：
 * <ul>
 * <li>{@link #encode}/{@link #decode}：请求字段（JSON 数组、逗号列表）的 UTF-8 百分号编码，服务器按
 * URL 解码还原；编码结果里没有 '@'，所以 decode(encode(s)) 总是 s。</li>
 * <li>聊天对象的 JID "classId_userId@domain/resource"：{@link #extractId} 取出 "classId_userId"，
 * decode 对 JID 也给出这一部分。</li>
 * <li>{@link #hash}：MD5 十六进制，用作上传文件名和缓存文件名。</li>
 * <li>七牛式图片尺寸参数。</li>
 * </ul>
 */
public class ChatIdCodec {

    private static final String CHARSET = "UTF-8";

    /** 按宽高裁剪的缩略图参数 */
    private static final String SIZE_PARAM = "?imageView2/1/w/%d/h/%d";
    /** 按宽度等比缩放的参数 */
    private static final String WIDTH_PARAM = "?imageView2/2/w/%d";

    /**
     * 请求字段编码（UTF-8 百分号编码）
     */
    public static String encode(String text) {
        if (text == null) {
            // null becomes an empty string rather than the text "null".
            return "";
        }
        try {
            // URLEncoder turns spaces into '+' and '@' into "%40", which is why encoded text never
            // holds an '@' for decode() to cut at.
            return URLEncoder.encode(text, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * encode 的逆运算；对 JID 形式的 id 先去掉 "@" 之后的部分，得到 "classId_userId"。
     */
    public static String decode(Object encoded) {
        if (encoded == null) {
            return "";
        }
        // The cut comes first: "a%40b" has no '@' and decodes to "a@b", while a raw "a@b" is cut
        // to "a".
        String id = extractId(encoded.toString());
        try {
            return URLDecoder.decode(id, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // 不是编码过的文本（含不成对的 %），原样返回
            return id;
        }
    }

    /**
     * JID 的本地部分："7_42@im.example/Android" → "7_42"；没有 "@" 时去掉 "/" 之后的资源名。
     */
    public static String extractId(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        // Only the first '@' counts, and when there is one, the resource after '/' goes with it.
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        // "7_42/Android" gives "7_42"; a string with neither character comes back unchanged.
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /**
     * MD5 的 32 位小写十六进制
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf makes null hash as the four letters "null".
            byte[] bytes = digest.digest(String.valueOf(text).getBytes(CHARSET));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first, then low. & 0xf strips the sign bits of a negative byte, so
                // byte -1 gives "ff", and forDigit keeps leading zeros such as "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 手机号只留数字，去掉国家码 86（+86、0086）；null 得到 ""。
     */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder(phone.length());
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            // Only ASCII digits are kept; spaces, '+', '-' and brackets are all dropped.
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        String result = digits.toString();
        // "+86 123 4567 8901" keeps the digits "8612345678901", 13 long and starting with 86, so
        // it becomes "12345678901". Because of the length checks, only an 11-digit remainder is
        // shortened; other lengths stay as they are.
        if (result.length() == 15 && result.startsWith("0086")) {
            result = result.substring(4);
        } else if (result.length() == 13 && result.startsWith("86")) {
            result = result.substring(2);
        }
        return result;
    }

    /**
     * 正方形缩略图参数，接在图片地址后面："?imageView2/1/w/size/h/size"
     */
    public static String sizeParam(int size) {
        // sizeParam(100) gives "?imageView2/1/w/100/h/100".
        return String.format(Locale.US, SIZE_PARAM, size, size);
    }

    public static String getSizeSuffix(int size) {
        return sizeParam(size);
    }

    public static String getImageSizeParam(int size) {
        return sizeParam(size);
    }

    /**
     * 按宽度等比缩放的参数："?imageView2/2/w/width"
     */
    public static String widthParam(int width) {
        // widthParam(640) gives "?imageView2/2/w/640".
        return String.format(Locale.US, WIDTH_PARAM, width);
    }

    /**
     * 用同一个边长填满含两个 %d（宽、高）的参数格式
     */
    public static String formatImageSize(String format, int size) {
        // The format receives size twice, as width and height; a format with more than two
        // specifiers throws MissingFormatArgumentException.
        return String.format(Locale.US, format, size, size);
    }
}
