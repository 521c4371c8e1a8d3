/*
 * Turns any Serializable object into a string made only of the letters a to p, and back. serialize
 * writes Java serialization bytes and hands them to encodeBytes, which writes each byte as two
 * letters, high nibble first; deserialize runs decodeBytes and reads the object back.
 * SettingsUtils uses this pair to keep a Date in a string preference.
 */
package ru.dalvanix.loyalty.modules;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

    /** Write the object to a string of letters a-p. */
    public static String serialize(Serializable obj) {
        // A null object becomes "", which deserialize reads back as null; a serialization failure
        // returns null.
        if (obj == null)
            return "";

        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Read the object from a string of letters a-p. */
    public static Object deserialize(String str) {
        // Any decode or read failure returns null, so callers cannot tell bad data from an empty
        // value.
        if (str == null || str.length() == 0)
            return null;

        try {
            ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);
            return objStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Encode the byte data to a String using letters a-p. */
    public static String encodeBytes(byte[] buf) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // The mask after the shift drops sign bits, so byte 0x3C gives 'd' then 'm', and byte
            // -1 gives "pp".
            sb.append((char)(((buf[i] >> 4) & 0xF) + ((int) 'a')));
            sb.append((char)(((buf[i]) & 0xF) + ((int)'a')));
        }
        return sb.toString();
    }

    /** Decode the String with letters a-p to a ByteArray. */
    public static byte[] decodeBytes(String str) {
        // Two letters per byte, so the length is halved; decoding "pp" gives 15 shifted left by 4,
        // which is 240 and wraps to -16 as a byte, and adding 15 gives -1.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+= 2) {
            char c = str.charAt(i);
            bytes[i/2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            // The compound assignment narrows back to byte implicitly, which is what lets the low
            // nibble be added into a possibly negative byte.
            bytes[i/2] += (c - 'a');
        }
        return bytes;
    }
}
