/*
 * Builds an animated PNG file from bitmaps. It writes the signature, then a header and an
 * animation-control chunk, then for each frame a frame-control chunk followed by its compressed
 * pixels, and ends with IEND. One ByteArrayOutputStream is the shared scratch buffer: each chunk's
 * body is written into it through a DataOutputStream, and chunk writes it out and empties it for
 * the next chunk. A single sequence counter numbers the frame-control and frame-data chunks in the
 * order the format requires.
 */
package com.belrerio.mema.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes frames as an animated PNG (APNG), RGBA, looping forever.
 */
public class ApngUtils {

    /**
     * Saves the frames, each shown for delay ms, as &lt;user&gt;/apng/&lt;time&gt;.png; returns the path,
     * or null when writing fails. All frames take the size of the first.
     */
    public static String createApng(List<Bitmap> frames, int delay) {
        // The millisecond timestamp gives each call its own file name in that user's apng folder.
        String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId()
                + File.separator + "apng" + File.separator + System.currentTimeMillis() + ".png";
        FileUtil.createFolder(path);
        // An empty list throws IndexOutOfBoundsException here, before any file is written.
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        try (OutputStream os = new FileOutputStream(path)) {
            // The fixed eight-byte PNG signature, which must come first.
            os.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(width);
            d.writeInt(height);
            // Bit depth 8 and colour type 6 (RGBA), then compression, filter and interlace
            // methods, all 0.
            d.write(new byte[]{8, 6, 0, 0, 0});
            chunk(os, "IHDR", b);
            // The frame count, then a play count of 0, which the format reads as looping forever.
            d.writeInt(frames.size());
            d.writeInt(0);
            chunk(os, "acTL", b);
            // Shared by fcTL and fdAT. For three frames: fcTL 0, IDAT (no number), fcTL 1, fdAT 2,
            // fcTL 3, fdAT 4.
            int seq = 0;
            for (int i = 0; i < frames.size(); i++) {
                d.writeInt(seq++);
                d.writeInt(width);
                d.writeInt(height);
                // The frame is placed at offset 0,0 and covers the whole canvas.
                d.writeInt(0);
                d.writeInt(0);
                d.writeShort(delay);
                // The delay fraction is delay/1000 seconds, so delay is in milliseconds; it is
                // written as a 16-bit value, so values above 65535 do not fit.
                d.writeShort(1000);
                // Dispose op 0 and blend op 0: each frame is drawn over the canvas as it is,
                // replacing it.
                d.write(new byte[]{0, 0});
                chunk(os, "fcTL", b);
                byte[] image = deflate(frames.get(i), width, height);
                // The first frame goes out as plain IDAT, which carries no sequence number, so
                // viewers without animation support show it as the still image.
                if (i > 0) {
                    d.writeInt(seq++);
                }
                d.write(image);
                chunk(os, i == 0 ? "IDAT" : "fdAT", b);
            }
            // The scratch buffer was reset by the last chunk call, so IEND is written with an
            // empty body, as the format requires.
            chunk(os, "IEND", b);
            return path;
        } catch (IOException e) {
            // On a write error the caller gets null; the try-with-resources still closes the
            // stream.
            e.printStackTrace();
            return null;
        }
    }

    /** Compressed scanlines (filter 0) of one RGBA frame. */
    private static byte[] deflate(Bitmap frame, int width, int height) throws IOException {
        // Frames whose size differs from the first are scaled, with filtering, to that size.
        Bitmap bitmap = frame.getWidth() == width && frame.getHeight() == height
                ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
        int[] pixels = new int[width];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            // Byte 0 of each row is the filter type; it is never written, so it stays 0 (None).
            byte[] row = new byte[1 + width * 4];
            for (int y = 0; y < height; y++) {
                bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    int p = pixels[x];
                    // Android's ARGB int is reordered into PNG's R, G, B, A byte order; for
                    // example, 0x80FF0000 becomes FF 00 00 80.
                    row[1 + x * 4] = (byte) (p >> 16);
                    row[2 + x * 4] = (byte) (p >> 8);
                    row[3 + x * 4] = (byte) p;
                    row[4 + x * 4] = (byte) (p >>> 24);
                }
                z.write(row);
            }
        }
        // The deflater is closed by the try block first, which flushes the final compressed block
        // before the bytes are read.
        return out.toByteArray();
    }

    /** Writes one chunk (length, type, data, CRC-32 of type and data) and empties data. */
    private static void chunk(OutputStream os, String type, ByteArrayOutputStream data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        byte[] body = data.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        DataOutputStream d = new DataOutputStream(os);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        // Only the low 32 bits of the CRC are kept, written big-endian like the length.
        d.writeInt((int) crc.getValue());
        // Emptying the buffer lets the caller write the next chunk's body into the same stream
        // from the start.
        data.reset();
    }
}
