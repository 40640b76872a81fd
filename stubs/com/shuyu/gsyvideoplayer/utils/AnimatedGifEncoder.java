// Stand-in for GSYVideoPlayer's AnimatedGifEncoder (not the library): writes frames as a GIF89a
// with a fixed 252-colour palette (6 red x 7 green x 6 blue) and LZW-coded pixels. The size is the
// first frame's.
package com.shuyu.gsyvideoplayer.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class AnimatedGifEncoder {
    private static final int TRANSPARENT_INDEX = 255;
    private OutputStream out;
    private int width, height, delay, repeat = -1, transColor;
    private boolean hasTransparent, started;

    /** Pixels of this colour, and fully transparent ones, become transparent. */
    public void setTransparent(int color) {
        transColor = color;
        hasTransparent = true;
    }

    /** Delay between frames in milliseconds. */
    public void setDelay(int ms) { delay = Math.round(ms / 10f); }

    /** 0 loops for ever; n loops n times. */
    public void setRepeat(int iter) { repeat = iter; }

    /**
     * Only the stream is kept here, and the header is written with the first frame; the library
     * writes the GIF89a header in start, so a write failure shows in its return value there.
     */
    public boolean start(OutputStream os) {
        out = os;
        started = false;
        return os != null;
    }

    public boolean addFrame(Bitmap im) {
        if (out == null || im == null) return false;
        try {
            if (!started) {
                width = im.getWidth();
                height = im.getHeight();
                write("GIF89a");
                short16(width);
                short16(height);
                out.write(new byte[]{0x70, 0, 0}); // no global colour table
                if (repeat >= 0) {
                    out.write(new byte[]{0x21, (byte) 0xff, 11});
                    write("NETSCAPE2.0");
                    out.write(new byte[]{3, 1});
                    short16(repeat);
                    out.write(0);
                }
                started = true;
            }
            int[] argb = new int[width * height];
            Bitmap frame = im.getWidth() == width && im.getHeight() == height ? im : Bitmap.createScaledBitmap(im, width, height, true);
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] idx = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                // Fully transparent pixels also count as clear here; the library reads only RGB
                // and clears just the palette entry closest to the set colour.
                boolean clear = hasTransparent && ((c >>> 24) == 0 || c == transColor);
                idx[i] = (byte) (clear ? TRANSPARENT_INDEX
                        : ((c >> 16 & 0xff) * 5 + 127) / 255 * 42 + ((c >> 8 & 0xff) * 6 + 127) / 255 * 6 + ((c & 0xff) * 5 + 127) / 255);
            }
            out.write(new byte[]{0x21, (byte) 0xf9, 4, (byte) (hasTransparent ? 0x09 : 0x08)});
            short16(delay);
            out.write(new byte[]{(byte) TRANSPARENT_INDEX, 0, 0x2c});
            short16(0);
            short16(0);
            short16(width);
            short16(height);
            out.write(0x87); // local colour table of 256 entries
            for (int i = 0; i < 256; i++) {
                boolean used = i < 252;
                out.write(used ? i / 42 * 51 : 0);
                out.write(used ? i / 6 % 7 * 255 / 6 : 0);
                out.write(used ? i % 6 * 51 : 0);
            }
            lzw(idx);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) return false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private void write(String s) throws IOException { for (int i = 0; i < s.length(); i++) out.write(s.charAt(i)); }

    private void short16(int v) throws IOException {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    // ---- LZW with 8-bit pixels, codes packed LSB first into blocks of up to 255 bytes ----
    private final byte[] block = new byte[255];
    private int blockLen, bitBuf, bitCount;

    private void lzw(byte[] px) throws IOException {
        final int clear = 256, eoi = 257;
        out.write(8);
        blockLen = bitBuf = bitCount = 0;
        HashMap<Integer, Integer> dict = new HashMap<>();
        int next = 258, size = 9;
        emit(clear, size);
        int prefix = px.length == 0 ? -1 : px[0] & 0xff;
        for (int i = 1; i < px.length; i++) {
            int k = px[i] & 0xff, key = prefix << 8 | k;
            Integer code = dict.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            emit(prefix, size);
            if (next < 4096) {
                dict.put(key, next++);
                if (next > (1 << size) && size < 12) size++;
            } else {
                emit(clear, size);
                dict.clear();
                next = 258;
                size = 9;
            }
            prefix = k;
        }
        if (prefix >= 0) emit(prefix, size);
        emit(eoi, size);
        if (bitCount > 0) put(bitBuf & 0xff);
        if (blockLen > 0) flushBlock();
        out.write(0);
    }

    private void emit(int code, int size) throws IOException {
        bitBuf |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            put(bitBuf & 0xff);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }

    private void put(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockLen);
        out.write(block, 0, blockLen);
        blockLen = 0;
    }
}
