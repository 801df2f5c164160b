/*
 * The data length is the input file's size, which is read before any bytes are copied. The 44-byte
 * header is written first and the PCM bytes are then copied through unchanged. I/O errors are only
 * logged, so the output may be missing or incomplete.
 */
package com.zalmero.app.util.voice;

import android.media.AudioFormat;

import com.zalmero.app.util.LogUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps raw PCM into a WAV file (44-byte RIFF header + the samples).
 */
public class PcmToWavUtil {

    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    /** channelConfig / audioFormat are the AudioFormat constants the PCM was recorded with. */
    public PcmToWavUtil(int sampleRate, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRate;
        // Any channel setting other than mono is counted as two channels.
        this.channels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        // Any encoding other than 8-bit is counted as 16-bit.
        this.bitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    public void pcmToWav(String inFilename, String outFilename) {
        try (FileInputStream in = new FileInputStream(inFilename); OutputStream out = new FileOutputStream(outFilename)) {
            long dataLength = in.getChannel().size();
            out.write(header(dataLength));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtils.v("PcmToWavUtil", "convert failed: " + e);
        }
    }

    private byte[] header(long dataLength) {
        // For 16 kHz mono 16-bit audio this gives 16000 × 1 × 16 / 8 = 32000 bytes per second.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[44];
        ascii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: the data plus the remaining 36
        // header bytes.
        le32(h, 4, dataLength + 36);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        // 16 is the size of the PCM format chunk that follows.
        le32(h, 16, 16);
        h[20] = 1; // PCM
        // Only the low byte of this and the other two-byte fields is set, because every value fits
        // in one byte and the rest of the array is already zero.
        h[22] = (byte) channels;
        le32(h, 24, sampleRate);
        le32(h, 28, byteRate);
        // The block align is the bytes per sample frame, which is 2 for mono 16-bit.
        h[32] = (byte) (channels * bitsPerSample / 8);
        h[34] = (byte) bitsPerSample;
        ascii(h, 36, "data");
        le32(h, 40, dataLength);
        return h;
    }

    private static void ascii(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes little-endian, with the lowest byte first: 32000 (0x7D00) is stored as 00 7D 00 00.
     */
    private static void le32(byte[] h, int at, long v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }
}
