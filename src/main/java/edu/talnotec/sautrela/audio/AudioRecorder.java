package edu.talnotec.sautrela.audio;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.beans.BeanInfo;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Source processor that ignores its input buffer: it records 16 kHz 16-bit mono audio from the
 * default capture line and writes a StreamBegin with its "AudioFormat", then blocks of samples,
 * until its thread is interrupted; then a StreamEnd and Data.EOS.
 */
public class AudioRecorder extends AbstractProcessor {

    /**
     * Samples per IntData block: 100 ms.
     */
    private static final int BLOCK_SIZE = 1600;

    @Override
    public void process(Buffer none, Buffer out) throws DataProcessorException {
        AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
        TargetDataLine line;
        try {
            line = AudioSystem.getTargetDataLine(format);
            // A short line buffer keeps the blocks evenly spaced in time.
            line.open(format, 8 * BLOCK_SIZE * format.getFrameSize());
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            throw new DataProcessorException("Cannot open the audio capture line", ex);
        }
        line.start();
        try {
            StreamBegin sb = new StreamBegin();
            sb.setProperty("AudioFormat", format);
            out.write(sb);
            byte[] block = new byte[BLOCK_SIZE * format.getFrameSize()];
            try {
                while (true) {
                    // The line's read swallows interrupts, so it is called only when a block is
                    // there, and the interrupt ends the wait here.
                    while (line.available() < block.length) {
                        Thread.sleep(5);
                    }
                    int n = line.read(block, 0, block.length);
                    out.write(new IntData(AudioResource.toSamples(block, n, format)));
                }
            } catch (InterruptedException ex) {
                // end of the recording
            }
            out.write(new StreamEnd());
            out.write(Data.EOS);
        } finally {
            line.close();
        }
    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription(
                "Records 16 kHz 16-bit mono audio from the default capture device until it is interrupted");
    }
}
