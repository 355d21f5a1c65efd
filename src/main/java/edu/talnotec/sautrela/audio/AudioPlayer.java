/*
 * Forwards every Data item from in to out, EOS included, and plays each IntData on a line opened
 * lazily by the first StreamBegin or IntData. When a StreamBegin carries no AudioFormat, or
 * IntData comes before any StreamBegin, the format is 16 kHz 16-bit signed little-endian mono. The
 * line is drained and reopened only when a new format does not match the open one. The finally
 * block closes it on success or failure.
 */
package edu.talnotec.sautrela.audio;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the IntData of the input streams on the default playback line, in the "AudioFormat" of
 * each StreamBegin (16 kHz 16-bit mono when it has none), and passes all data through.
 */
public class AudioPlayer extends AbstractProcessor {

    private boolean beepAdded = false;

    public boolean isBeepAdded() {
        return beepAdded;
    }

    /**
     * @param beepAdded if true, a short beep is played at the beginning of each stream
     */
    public void setBeepAdded(boolean beepAdded) {
        this.beepAdded = beepAdded;
    }

    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        SourceDataLine line = null;
        AudioFormat format = null;
        Data d;
        try {
            while ((d = in.read()) != Data.EOS) {
                // An IntData before any StreamBegin opens the line with the default format, so
                // line is never null when play is called below.
                if (d instanceof StreamBegin || (d instanceof IntData && line == null)) {
                    Object f = d instanceof StreamBegin ? ((StreamBegin) d).getProperty("AudioFormat") : null;
                    AudioFormat newFormat = f instanceof AudioFormat ? (AudioFormat) f : new AudioFormat(16000, 16, 1, true, false);
                    // The line is opened again only when the format changes.
                    if (line == null || !newFormat.matches(format)) {
                        if (line != null) {
                            line.drain();
                            line.close();
                        }
                        format = newFormat;
                        // With no line for the format, this raises LineUnavailableException or
                        // IllegalArgumentException, both rethrown below as DataProcessorException.
                        line = AudioSystem.getSourceDataLine(format);
                        line.open(format);
                        line.start();
                    }
                    if (beepAdded && d instanceof StreamBegin) {
                        play(line, beep(format), format);
                    }
                }
                if (d instanceof IntData) {
                    play(line, ((IntData) d).value, format);
                }
                // SourceDataLine.write blocks until the line has taken all the bytes, so
                // forwarding keeps pace with playback.
                out.write(d);
            }
            out.write(d);
            if (line != null) {
                // Drains so the queued tail is heard before finally closes the line.
                line.drain();
            }
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            throw new DataProcessorException("Cannot open the audio playback line", ex);
        } finally {
            if (line != null) {
                line.close();
            }
        }
    }

    private static void play(SourceDataLine line, int[] samples, AudioFormat format) {
        byte[] b = AudioResource.toBytes(samples, format);
        // Only whole frames are written, as the line requires: 3 bytes with 2-byte frames writes
        // 2.
        line.write(b, 0, b.length - b.length % format.getFrameSize());
    }

    /**
     * @return 60 ms of a 2 kHz tone at a quarter of full scale, on every channel
     */
    private static int[] beep(AudioFormat format) {
        int channels = format.getChannels();
        // At 16 kHz this gives 960 frames, and 16-bit samples give an amplitude of 32768 / 4 =
        // 8192.
        int frames = (int) (format.getSampleRate() * 0.06);
        double amplitude = (1 << (format.getSampleSizeInBits() - 1)) / 4.0;
        int[] samples = new int[frames * channels];
        for (int i = 0; i < samples.length; i++) {
            // i / channels is the frame index, so every channel of a frame gets the same value. At
            // 16 kHz the 2 kHz sine repeats every 8 frames.
            samples[i] = (int) (amplitude * Math.sin(2 * Math.PI * 2000 * (i / channels) / format.getSampleRate()));
        }
        return samples;
    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription(
                "Plays the audio data streams on the default playback device");
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            if (pd.getName().equals("beepAdded")) {
                pd.setShortDescription("if true, a beep is played at the beginning of each stream");
            }
        }
    }
}
