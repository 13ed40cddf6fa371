/*
 * Wraps one Concentus OpusDecoder that all callers share. Every method is synchronized on the
 * class, so init, decode and release never overlap. decoderInit must succeed before decode returns
 * data, and the channel count stored there sizes every decode's buffers.
 */
package com.pelbedex.audio;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

/** The SDK's Opus decoder: one shared decoder, decoding packets to 16-bit little-endian PCM. */
public final class Opus {
    private static OpusDecoder decoder;
    private static int channels;

    private Opus() {
    }

    /** Returns 0 on success, or the decoder's error code. */
    public static synchronized int decoderInit(int sampleRate, int channelCount) {
        try {
            decoder = new OpusDecoder(sampleRate, channelCount);
            channels = channelCount;
            return 0;
        } catch (OpusException error) {
            decoder = null;
            // A failed construction leaves no decoder, so decode returns null until an init
            // succeeds.
            return -1;
        }
    }

    /** Decodes one packet of at most frameSamples samples per channel; null when it can't. */
    public static synchronized byte[] decode(byte[] packet, int frameSamples) {
        if (decoder == null) {
            return null;
        }
        short[] pcm = new short[frameSamples * channels];
        int samples;
        try {
            samples = decoder.decode(packet, 0, packet.length, pcm, 0, frameSamples, false);
        } catch (OpusException error) {
            return null;
        }
        // Each sample takes two bytes, low byte first. 960 samples of two channels give 3840
        // bytes, and sample 0x1234 becomes 0x34, 0x12.
        byte[] bytes = new byte[samples * channels * 2];
        for (int i = 0; i < samples * channels; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return bytes;
    }

    public static synchronized void decoderRelease() {
        decoder = null;
    }
}
