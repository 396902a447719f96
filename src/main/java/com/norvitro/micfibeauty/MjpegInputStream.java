package com.norvitro.micfibeauty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the camera's multipart MJPEG stream one JPEG frame at a time. Each part's headers are
 * skipped up to the JPEG start marker; the frame then takes the part's Content-Length bytes, or
 * runs to the JPEG end marker where a part gives no length.
 */
public class MjpegInputStream extends DataInputStream {
    private static final byte[] START_MARKER = {(byte) 0xFF, (byte) 0xD8};
    private static final byte[] END_MARKER = {(byte) 0xFF, (byte) 0xD9};
    private static final String CONTENT_LENGTH = "content-length:";

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, 64 * 1024));
    }

    /**
     * Returns the next frame decoded, or null once the stream has ended.
     */
    public Bitmap readMjpegFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        if (!readUntil(START_MARKER, header)) {
            return null;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(START_MARKER);
        int length = contentLength(header.toString("ISO-8859-1"));
        if (length > START_MARKER.length) {
            byte[] rest = new byte[length - START_MARKER.length];
            readFully(rest);
            frame.write(rest);
        } else if (!readUntil(END_MARKER, frame)) {
            return null;
        }
        byte[] jpeg = frame.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Reads up to and including the marker, copying every byte read into out. False when the
     * stream ends first.
     */
    private boolean readUntil(byte[] marker, ByteArrayOutputStream out) throws IOException {
        int matched = 0;
        int b;
        while ((b = read()) != -1) {
            out.write(b);
            if (b == (marker[matched] & 0xFF)) {
                matched++;
                if (matched == marker.length) {
                    return true;
                }
            } else {
                matched = (b == (marker[0] & 0xFF)) ? 1 : 0;
            }
        }
        return false;
    }

    /**
     * The Content-Length of the part's headers, or -1 where they give none.
     */
    private int contentLength(String headers) {
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith(CONTENT_LENGTH)) {
                return Integer.parseInt(line.substring(CONTENT_LENGTH.length()).trim());
            }
        }
        return -1;
    }
}
