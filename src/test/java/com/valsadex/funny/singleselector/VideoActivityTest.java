package com.valsadex.funny.singleselector;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class VideoActivityTest {

    /**
     * A one-second MP4 clip whose one track is silent 16-bit PCM at 8 kHz ('sowt'), which the
     * player reads and plays without a codec.
     */
    static byte[] silentClip() {
        int rate = 8000;
        byte[] ftyp = box("ftyp", ascii("isom"), u32(512), ascii("isom"), ascii("mp41"));
        byte[] matrix = concat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(1000), u32(1000), u32(0x10000), u16(0x100), new byte[10],
                matrix, new byte[24], u32(2));
        byte[] tkhd = box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(1000), new byte[8], u16(0), u16(0),
                u16(0x100), u16(0), matrix, u32(0), u32(0));
        byte[] mdhd = box("mdhd", u32(0), u32(0), u32(0), u32(rate), u32(rate), u16(0x55c4), u16(0));
        byte[] hdlr = box("hdlr", u32(0), u32(0), ascii("soun"), new byte[12], new byte[1]);
        byte[] sowt = box("sowt", new byte[6], u16(1), u16(0), u16(0), u32(0), u16(1), u16(16), u16(0), u16(0), u32(rate << 16));
        byte[] stsd = box("stsd", u32(0), u32(1), sowt);
        byte[] stts = box("stts", u32(0), u32(1), u32(rate), u32(1));
        byte[] stsc = box("stsc", u32(0), u32(1), u32(1), u32(rate), u32(1));
        byte[] stsz = box("stsz", u32(0), u32(2), u32(rate));
        int moovSize = 8 + mvhd.length + 8 + tkhd.length + 8 + mdhd.length + hdlr.length + 8 + 16 + 8 + 28
                + 8 + stsd.length + stts.length + stsc.length + stsz.length + 20;
        byte[] stco = box("stco", u32(0), u32(1), u32(ftyp.length + moovSize + 8));
        byte[] minf = box("minf", box("smhd", u32(0), u32(0)),
                box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1)))),
                box("stbl", stsd, stts, stsc, stsz, stco));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        if (moov.length != moovSize) {
            throw new IllegalStateException("moov is " + moov.length);
        }
        return concat(ftyp, moov, box("mdat", new byte[rate * 2]));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(u32(body.length + 8), ascii(type), body);
    }

    private static byte[] u32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] u16(int value) {
        return ByteBuffer.allocate(2).putShort((short) value).array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
