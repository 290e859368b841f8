/*
 * Identifies an image format from a file's first bytes by comparing them with fixed signatures, in
 * the order JPEG, PNG, GIF, BMP, WEBP.
 */
package com.evlerix.im.sdk.image;

/**
 * 图片格式，由文件头的魔数判断
 */
public enum ImageType {
    JPEG, PNG, GIF, BMP, WEBP, UNKNOWN;

    /**
     * 由文件开头的字节判断格式；头太短或不认识时为 UNKNOWN
     */
    public static ImageType fromHeader(byte[] header) {
        if (header == null) {
            return UNKNOWN;
        }
        // Each test first checks that the array is long enough for the indices it reads, so a
        // short header never throws and falls through to UNKNOWN; & 0xff makes a signed byte
        // comparable with values above 127.
        if (header.length >= 3 && (header[0] & 0xff) == 0xff && (header[1] & 0xff) == 0xd8
                && (header[2] & 0xff) == 0xff) {
            return JPEG;
        }
        if (header.length >= 8 && (header[0] & 0xff) == 0x89 && header[1] == 'P' && header[2] == 'N'
                && header[3] == 'G' && header[4] == 0x0d && header[5] == 0x0a && header[6] == 0x1a
                && header[7] == 0x0a) {
            return PNG;
        }
        if (header.length >= 6 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F'
                && header[3] == '8' && (header[4] == '7' || header[4] == '9') && header[5] == 'a') {
            return GIF;
        }
        if (header.length >= 2 && header[0] == 'B' && header[1] == 'M') {
            return BMP;
        }
        // Bytes 4 to 7 are not examined.
        if (header.length >= 12 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F'
                && header[3] == 'F' && header[8] == 'W' && header[9] == 'E' && header[10] == 'B'
                && header[11] == 'P') {
            return WEBP;
        }
        return UNKNOWN;
    }
}
