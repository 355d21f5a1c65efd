package edu.talnotec.sautrela.audio;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the samples of a PCM audio file (WAV, AU, AIFF) in blocks. Channels stay interleaved as in
 * the file.
 */
public class AudioResource {

    /**
     * Frames per block returned by readAudio.
     */
    public static final int BLOCK_FRAMES = 1024;

    private final AudioFileFormat audioFileFormat;
    private final AudioFormat audioFormat;
    private AudioInputStream stream;
    private final byte[] block;

    /**
     * @throws UnsupportedAudioFileException when the file is not a known audio file or its
     * encoding is not PCM
     */
    public AudioResource(URL url) throws UnsupportedAudioFileException, IOException {
        audioFileFormat = AudioSystem.getAudioFileFormat(url);
        audioFormat = audioFileFormat.getFormat();
        AudioFormat.Encoding e = audioFormat.getEncoding();
        if (!e.equals(AudioFormat.Encoding.PCM_SIGNED) && !e.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
            throw new UnsupportedAudioFileException("Only PCM audio is supported, not " + e + ": \"" + url + "\"");
        }
        stream = AudioSystem.getAudioInputStream(url);
        block = new byte[BLOCK_FRAMES * audioFormat.getFrameSize()];
    }

    public AudioFileFormat getAudioFileFormat() {
        return audioFileFormat;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    /**
     * @return the next block of samples, or null at the end of the file (the file is then closed)
     */
    public int[] readAudio() throws IOException {
        if (stream == null) {
            return null;
        }
        int n = 0, r;
        while (n < block.length && (r = stream.read(block, n, block.length - n)) > 0) {
            n += r;
        }
        n -= n % audioFormat.getFrameSize();
        if (n == 0) {
            stream.close();
            stream = null;
            return null;
        }
        return toSamples(block, n, audioFormat);
    }

    /**
     * Opens the audio file and reads it to the end.
     */
    public static void check(URL url) throws IOException, UnsupportedAudioFileException {
        AudioResource ar = new AudioResource(url);
        while (ar.readAudio() != null) {
        }
    }

    /**
     * Decodes the first length bytes of PCM data into samples.
     */
    static int[] toSamples(byte[] bytes, int length, AudioFormat format) {
        int size = (format.getSampleSizeInBits() + 7) / 8;
        boolean bigEndian = format.isBigEndian();
        boolean signed = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED);
        int[] samples = new int[length / size];
        for (int i = 0; i < samples.length; i++) {
            int v = 0;
            for (int j = 0; j < size; j++) {
                v = (v << 8) | (bytes[i * size + (bigEndian ? j : size - 1 - j)] & 0xff);
            }
            int shift = 32 - 8 * size;
            // sign extension, or removal of the offset of unsigned data
            samples[i] = signed ? (v << shift) >> shift : v - (1 << (8 * size - 1));
        }
        return samples;
    }

    /**
     * Encodes samples as PCM data, clipped to the range of the format's sample size.
     */
    static byte[] toBytes(int[] samples, AudioFormat format) {
        int size = (format.getSampleSizeInBits() + 7) / 8;
        boolean bigEndian = format.isBigEndian();
        boolean signed = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED);
        long max = (1L << (8 * size - 1)) - 1;
        byte[] bytes = new byte[samples.length * size];
        for (int i = 0; i < samples.length; i++) {
            long v = Math.max(-max - 1, Math.min(max, samples[i]));
            if (!signed) {
                v += max + 1;
            }
            for (int j = 0; j < size; j++) {
                bytes[i * size + (bigEndian ? size - 1 - j : j)] = (byte) (v >> (8 * j));
            }
        }
        return bytes;
    }
}
