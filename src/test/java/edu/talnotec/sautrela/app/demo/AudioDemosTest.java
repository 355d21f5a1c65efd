package edu.talnotec.sautrela.app.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The audio demos' engines on the sound-device stand-in (stubs/, started by .ci/run): the
 * microphone plays stubs/mic.raw in a loop (tones at a fifth of full scale, RMS 4634, and
 * silences), and what is played is recorded from speaker.monitor.
 */
class AudioDemosTest {

    static Process mic;

    @BeforeAll
    static void feedMicrophone() throws Exception {
        assumeTrue(new ProcessBuilder("pactl", "info").start().waitFor() == 0, "no PulseAudio stand-in");
        assumeTrue(AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, new AudioFormat(16000, 16, 1, true, false))));
        byte[] signal = Files.readAllBytes(Paths.get("stubs/mic.raw"));
        mic = new ProcessBuilder("pacat", "--playback", "--device=mic", "--format=s16le", "--rate=16000", "--channels=1").start();
        Thread feeder = new Thread(() -> {
            try (OutputStream out = mic.getOutputStream()) {
                while (true) {
                    out.write(signal);
                }
            } catch (Exception ex) {
                // pacat was stopped
            }
        });
        feeder.setDaemon(true);
        feeder.start();
    }

    @AfterAll
    static void stopMicrophone() {
        if (mic != null) {
            mic.destroy();
        }
    }

    @Test
    void slidersChangeTheGainAndPreemphasisOfWhatIsPlayed() throws Exception {
        AudioDemo_Controller c = new AudioDemo_Controller();
        c.init();
        c.setPreemph(0);
        double plain = toneLevel(record(3000, 2000));
        c.setGain(4);
        double loud = toneLevel(record(1500, 2000));
        c.setGain(1);
        c.setPreemph(0.97);
        double emphasized = toneLevel(record(1500, 2000));
        stopRecorder();
        assertEquals(4634, plain, 300);
        assertEquals(4, loud / plain, 0.3);
        // |1 - 0.97 exp(-jw)| is 0.19 at 500 Hz and 0.31 at 800 Hz
        assertTrue(emphasized > 0.15 * plain && emphasized < 0.35 * plain, emphasized + " / " + plain);
    }

    @Test
    void segmentatorPlaysLoudPartsWithABeepEachAndTheSliderSetsTheThreshold() throws Exception {
        EnergySegmentatorDemo_Controller c = new EnergySegmentatorDemo_Controller();
        c.init();
        short[] played = record(3000, 3000);
        c.setSilenceThreshold(-5);
        short[] quiet = record(2500, 2000);
        stopRecorder();
        assertTrue(beeps(played) >= 3, "beeps: " + beeps(played));
        assertTrue(toneLevel(played) > 4000);
        assertEquals(0, beeps(quiet));
        assertTrue(toneLevel(quiet) < 100);
    }

    /**
     * Waits, then records ms milliseconds of what is played.
     */
    static short[] record(long wait, int ms) throws Exception {
        Thread.sleep(wait);
        Process p = new ProcessBuilder("parecord", "--device=speaker.monitor", "--raw", "--format=s16le", "--rate=16000", "--channels=1").start();
        byte[] b;
        try (InputStream in = p.getInputStream()) {
            b = in.readNBytes(32 * ms);
        } finally {
            p.destroy();
        }
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
        }
        return s;
    }

    /**
     * @return the RMS of the 20 ms window at the 75th percentile (the tones fill two thirds)
     */
    static double toneLevel(short[] s) {
        double[] rms = new double[s.length / 320];
        for (int w = 0; w < rms.length; w++) {
            double e = 0;
            for (int i = w * 320; i < w * 320 + 320; i++) {
                e += s[i] * (double) s[i];
            }
            rms[w] = Math.sqrt(e / 320);
        }
        Arrays.sort(rms);
        return rms[rms.length * 3 / 4];
    }

    /**
     * @return the number of runs of 20 ms windows where the player's 2 kHz beep is heard
     */
    static int beeps(short[] s) {
        int count = 0;
        boolean on = false;
        double c = 2 * Math.cos(2 * Math.PI * 2000 / 16000);
        for (int w = 0; w + 320 <= s.length; w += 320) {
            double a = 0, b = 0;
            for (int i = w; i < w + 320; i++) {
                double t = s[i] + c * a - b;
                b = a;
                a = t;
            }
            boolean beep = Math.sqrt(a * a + b * b - c * a * b) / 320 > 1000;
            count += beep && !on ? 1 : 0;
            on = beep;
        }
        return count;
    }

    /**
     * Interrupts the demo engine's recorder, which ends the stream, so the engine stops.
     */
    static void stopRecorder() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().endsWith("AudioRecorder")) {
                t.interrupt();
                t.join();
            }
        }
        Thread.sleep(1000);
    }
}
