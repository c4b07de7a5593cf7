package recorder;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video recorder (camera, microphone and encoders), a device that the host
 * (Robolectric) lacks: there MediaRecorder only keeps its settings and writes nothing. Here stop()
 * writes the output file, an MP4 as long as the recording plays (the time it ran on the wall clock,
 * its pauses left out, stretched or shortened by the capture rate against the frame rate), holding one silent track of 16-bit PCM at
 * 8 kHz, which a player reads without a codec.
 */
@Implements(MediaRecorder.class)
public class ShadowVideoRecorder extends ShadowMediaRecorder {
    private static final int RATE = 8000;
    private double captureRate;
    private long startTime;
    private long pauseTime;

    @Implementation
    protected void setCaptureRate(double fps) {
        captureRate = fps;
    }

    /** Playback over capture: 2 for a video captured at twice its frame rate (slow). */
    public double getSpeedFactor() {
        return captureRate > 0 && getVideoFrameRate() > 0 ? captureRate / getVideoFrameRate() : 1;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startTime = System.nanoTime();
    }

    @Implementation
    protected void pause() {
        pauseTime = System.nanoTime();
    }

    /** The pause's time is left out of the recording. */
    @Implementation
    protected void resume() {
        startTime += System.nanoTime() - pauseTime;
        pauseTime = 0;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (pauseTime != 0) resume();
        long millis = Math.round((System.nanoTime() - startTime) / 1e6 * getSpeedFactor());
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(silentMp4(Math.max(1, millis)));
        } catch (IOException e) {
            throw new RuntimeException("stop failed: " + e.getMessage());
        }
    }

    /** An MP4 of one chunk of silent mono 16-bit PCM ('sowt') lasting the given time. */
    static byte[] silentMp4(long millis) throws IOException {
        int samples = (int) (RATE * millis / 1000);
        byte[] ftyp = box("ftyp", "isom", 512, "isom", "mp41");
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", 0, 0, 0, 1000, (int) millis, 0x10000, (short) 0x100, new byte[10], unity, new byte[24], 2);
        byte[] tkhd = box("tkhd", 3, 0, 0, 1, 0, (int) millis, new byte[8], 0, (short) 0x100, (short) 0, unity, 0, 0);
        byte[] mdhd = box("mdhd", 0, 0, 0, RATE, samples, (short) 0x55c4, (short) 0);
        byte[] hdlr = box("hdlr", 0, 0, "soun", new byte[13]);
        byte[] sowt = box("sowt", new byte[6], (short) 1, 0, 0, (short) 1, (short) 16, 0, RATE << 16);
        byte[] stbl0 = concat(box("stsd", 0, 1, sowt), box("stts", 0, 1, samples, 1), box("stsc", 0, 1, 1, samples, 1),
                box("stsz", 0, 2, samples));
        // The one chunk starts after ftyp, moov (whose stco box is 20 bytes) and mdat's header.
        int moovSize = 8 + mvhd.length + 8 + tkhd.length + 8 + mdhd.length + hdlr.length + 8 + 16 + 36 + 8 + stbl0.length + 20;
        byte[] minf = box("minf", box("smhd", 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))),
                box("stbl", stbl0, box("stco", 0, 1, ftyp.length + moovSize + 8)));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        return concat(ftyp, moov, box("mdat", new byte[samples * 2]));
    }

    /** A box: its size, its type and its fields (int as 32 bits, short as 16, strings and bytes as they are). */
    private static byte[] box(String type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(body);
        for (Object field : fields) {
            if (field instanceof Integer) data.writeInt((Integer) field);
            else if (field instanceof Short) data.writeShort((Short) field);
            else if (field instanceof String) data.write(((String) field).getBytes(StandardCharsets.US_ASCII));
            else if (field instanceof int[]) for (int i : (int[]) field) data.writeInt(i);
            else data.write((byte[]) field);
        }
        return concat(java.nio.ByteBuffer.allocate(4).putInt(body.size() + 8).array(),
                type.getBytes(StandardCharsets.US_ASCII), body.toByteArray());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
