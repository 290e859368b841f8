/*
 * Builds the square thumbnail suffix for image addresses by forwarding to ChatIdCodec.sizeParam.
 */
package com.evlerix.im.sdk.image;

import com.evlerix.im.sdk.util.ChatIdCodec;

/**
 * 图片地址参数
 */
public class ImageUrlHelper {

    /**
     * 正方形缩略图参数，接在图片地址后面
     */
    public static String buildThumbParams(int size) {
        return ChatIdCodec.sizeParam(size);
    }
}
