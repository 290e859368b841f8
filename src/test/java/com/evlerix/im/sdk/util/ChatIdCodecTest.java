/*
 * Checks that ChatIdCodec.encode output never holds '@' or '/' and that decode restores the input,
 * including an empty string. It also checks that decode and extractId cut a JID down to the part
 * before its domain and resource.
 */
package com.evlerix.im.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ChatIdCodecTest {

    @Test
    public void decodeUndoesEncode() {
        String[] values = {
                "[\"http://img.cdn.example/a?x=1&y=2\",\"b\"]",
                "12,34,56",
                "班级 动态 + 100% @all/a_b",
                "",
        };
        for (String value : values) {
            String encoded = ChatIdCodec.encode(value);
            // decode on a JID stops at '@' and drops the '/' resource, so encoded values must not
            // contain either character.
            assertFalse(encoded.contains("@"));
            assertFalse(encoded.contains("/"));
            assertEquals(value, ChatIdCodec.decode(encoded));
        }
    }

    @Test
    public void decodeGivesClassIdAndUserIdOfAJid() {
        assertEquals("7_42", ChatIdCodec.decode("7_42@im.example/Android"));
        assertEquals("7_42", ChatIdCodec.extractId("7_42@im.example"));
    }
}
