package com.valsadex.funny.main.e;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a, looping): the first frame fixes the size, each frame is shown
 * for a quarter of a second. Colours are mapped to one fixed palette of 8 reds x 8 greens x 4
 * blues.
 */
public class GifEncoder {
    private static final int DELAY = 25; // hundredths of a second
    private int width;
    private int height;
    private OutputStream out;

    public void setFirstFrame(Bitmap frame) {
        width = frame.getWidth();
        height = frame.getHeight();
    }

    public boolean start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            out.write(0xF7); // global colour table of 256 entries
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                out.write(((i >> 5) & 7) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            out.write(new byte[]{0x21, (byte) 0xFF, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1, 0, 0, 0}); // loop for ever
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null) return false;
        try {
            Bitmap scaled = frame.getWidth() == width && frame.getHeight() == height ? frame
                    : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] argb = new int[width * height];
            scaled.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] indices = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                indices[i] = (byte) ((((c >> 16) & 255) >> 5) << 5 | (((c >> 8) & 255) >> 5) << 2 | ((c & 255) >> 6));
            }
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(DELAY);
            out.write(new byte[]{0, 0, 0x2C});
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            out.write(8); // LZW minimum code size
            writeBlocks(compress(indices));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) return false;
        try {
            out.write(0x3B);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 255);
        out.write((value >> 8) & 255);
    }

    private void writeBlocks(byte[] data) throws IOException {
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.write(0);
    }

    /** GIF's variable-length LZW over 8-bit indices. */
    static byte[] compress(byte[] indices) {
        final int clear = 256, end = 257;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
        int codeSize = 9, next = 258;
        int prefix = -1;
        int[] state = {0, 0}; // bits not yet written, and how many
        state = put(bytes, state, clear, codeSize);
        for (byte b : indices) {
            int k = b & 255;
            if (prefix < 0) {
                prefix = k;
                continue;
            }
            Integer known = table.get(prefix << 8 | k);
            if (known != null) {
                prefix = known;
                continue;
            }
            state = put(bytes, state, prefix, codeSize);
            if (next < 4096) {
                table.put(prefix << 8 | k, next++);
                if (next > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                state = put(bytes, state, clear, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = k;
        }
        if (prefix >= 0) state = put(bytes, state, prefix, codeSize);
        state = put(bytes, state, end, codeSize);
        if (state[1] > 0) bytes.write(state[0] & 255);
        return bytes.toByteArray();
    }

    /** Appends one code of size bits, least significant bit first. */
    private static int[] put(ByteArrayOutputStream bytes, int[] state, int code, int size) {
        int buffer = state[0] | code << state[1];
        int count = state[1] + size;
        while (count >= 8) {
            bytes.write(buffer & 255);
            buffer >>>= 8;
            count -= 8;
        }
        return new int[]{buffer, count};
    }
}
