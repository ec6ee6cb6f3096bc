/*
 * An object as text to pass to another form: its Java serialization, gzip-compressed, in Base64.
 */
package kd.fi.gl.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import kd.bos.exception.KDBizException;

/**
 * 压缩序列化
 */
public class GzipBase64Serializer {

    private GzipBase64Serializer() {
    }

    public static String serializeCompressAndEncode(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
