/*
 * Tests GMMTrainer through the Engine. writeDataAndModel samples N frames from a known
 * two-Gaussian mixture with diagonal variances and writes them with an initial GMM into a
 * temporary directory that all tests share. train runs the template on them and parses each
 * Gaussian of the result into a row of weight, mean and variance. The tests require the same fit
 * from one and from three threads, and the true parameters within tolerances. They also run a
 * separate JVM limited to one processor with the default thread setting, and check that MAP
 * adaptation blends the old and fitted values.
 */
package edu.talnotec.sautrela.wfsa.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.util.StreamWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs GMMTrainer through the example template examples/gmm-train.xml on frames drawn from two
 * known Gaussians.
 */
class GMMTrainerTest {

  /**
   * W gives each Gaussian's weight; MEAN and VAR give its per-dimension mean and variance.
   */
  static final int N = 4000;
  static final double[] W = {0.3, 0.7};
  static final double[][] MEAN = {{0, 0}, {10, -5}}, VAR = {{1, 4}, {2, 0.5}};
  // initial model: weight, mean, var of each Gaussian
  static final double[][] INIT = {{0.5, 0.5, 0.5, 5, 5}, {0.5, 9.5, -4.5, 5, 5}};

  /**
   * A static directory is shared by every test, so the frames and initial model written once in
   * writeDataAndModel serve all runs.
   */
  @TempDir
  static Path dir;

  @BeforeAll
  static void writeDataAndModel() throws Exception {
    // The fixed seed makes the frames, and so the fitted values, repeatable.
    Random r = new Random(7);
    List<Data> list = new ArrayList<>();
    for (int n = 0; n < N; n++) {
      // Chooses the first Gaussian with probability W[0] = 0.3.
      int i = r.nextDouble() < W[0] ? 0 : 1;
      double[] x = new double[2];
      // A standard normal value scaled by the square root of the variance has that variance.
      for (int d = 0; d < 2; d++) x[d] = MEAN[i][d] + r.nextGaussian() * Math.sqrt(VAR[i][d]);
      list.add(new DoubleData(x));
    }
    // The end-of-stream marker ends the frame list.
    list.add(Data.EOS);
    StreamWriter.writeStream(dir.resolve("data.dump").toFile(), list, false);
    StringBuilder sb = new StringBuilder("<GMM name=\"g\" dim=\"2\" size=\"2\">");
    for (double[] g : INIT)
      sb.append("<Gaussian name=\"g\" weight=\"" + g[0] + "\" mean=\"" + g[1] + " " + g[2] + "\" var=\"" + g[3] + " " + g[4] + "\"/>");
    Files.writeString(dir.resolve("init.gmm"), sb.append("</GMM>"));
  }

  /**
   * Runs the template and returns weight, mean and var of each Gaussian of the written GMM.
   */
  static double[][] train(String out, String... options) throws Exception {
    // The template's own arguments select the data, initial model and output file; options adds
    // the thread count and MAP setting.
    List<String> args = new ArrayList<>(List.of("examples/gmm-train.xml", "-in", dir.resolve("data.dump").toString(),
        "-gmm", dir.resolve("init.gmm").toString(), "-out", dir.resolve(out).toString()));
    args.addAll(List.of(options));
    Engine.main(args.toArray(new String[0]));
    NodeList gs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve(out).toFile())
        .getElementsByTagName("Gaussian");
    double[][] m = new double[gs.getLength()][];
    for (int i = 0; i < m.length; i++) {
      Element e = (Element) gs.item(i);
      // The row layout is weight at index 0, means at 1 and 2, variances at 3 and 4, matching
      // INIT.
      String v = e.getAttribute("weight") + " " + e.getAttribute("mean") + " " + e.getAttribute("var");
      m[i] = java.util.Arrays.stream(v.split(" ")).mapToDouble(Double::parseDouble).toArray();
    }
    return m;
  }

  @Test
  void severalThreadsFitTheDataAsOneThreadDoes() throws Exception {
    // Three threads must give the same parameters within 1e-9.
    double[][] one = train("one.gmm", "-threads", "1");
    double[][] three = train("three.gmm", "-threads", "3");
    assertEquals(2, one.length);
    for (int i = 0; i < 2; i++) {
      for (int k = 0; k < 5; k++) assertEquals(one[i][k], three[i][k], 1e-9);
      // Against the true mixture: weight within 0.03, mean within 0.2, variance within 10%.
      assertEquals(W[i], one[i][0], 0.03);
      for (int d = 0; d < 2; d++) {
        assertEquals(MEAN[i][d], one[i][1 + d], 0.2);
        assertEquals(VAR[i][d], one[i][3 + d], 0.1 * VAR[i][d]);
      }
    }
  }

  /**
   * An engine that leaves threadNumber at its default, run on a machine with one processor.
   */
  @Test
  void theDefaultThreadNumberTrainsOnOneProcessor() throws Exception {
    Path engine = dir.resolve("default.xml"), out = dir.resolve("default.gmm");
    // Reads data.dump as a text stream and trains with no thread-number parameter, so the
    // trainer's default applies.
    Files.writeString(engine, "<Engine name=\"e\"><DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamReader\">"
        + "<param name=\"streamURL\" value=\"" + dir.resolve("data.dump") + "\"/><param name=\"binaryStream\" value=\"false\"/></DataProcessor>"
        + "<DataProcessor className=\"edu.talnotec.sautrela.wfsa.models.GMMTrainer\"><param name=\"modelURL\" value=\"" + dir.resolve("init.gmm")
        + "\"/><param name=\"outputFile\" value=\"" + out + "\"/></DataProcessor></Engine>");
    // The child JVM reuses this process's java command and class path; -XX:ActiveProcessorCount=1
    // makes it report a single processor.
    Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-XX:ActiveProcessorCount=1", "-cp",
        System.getProperty("java.class.path"), "edu.talnotec.sautrela.Sautrela", "Engine", engine.toString()).inheritIO().start();
    assertEquals(0, p.waitFor());
    assertTrue(Files.exists(out));
  }

  @Test
  void mapPriorCountKeepsTheModelNearerTheOldOne() throws Exception {
    double[][] ml = train("ml.gmm", "-threads", "2");
    // The MAP run adds N prior frames to the plain maximum-likelihood run.
    double[][] map = train("map.gmm", "-threads", "2", "-map", "" + N);
    for (int i = 0; i < 2; i++) {
      // N prior frames drawn from the old model: each Gaussian gets N * 0.5 prior counts
      double prior = N * INIT[i][0], count = ml[i][0] * N;
      assertEquals((prior + count) / (2 * N), map[i][0], 1e-9);
      // Only the two means are checked; the variances at indices 3 and 4 are not.
      for (int d = 1; d < 3; d++) {
        assertEquals((prior * INIT[i][d] + count * ml[i][d]) / (prior + count), map[i][d], 1e-6);
        assertTrue(Math.abs(map[i][d] - INIT[i][d]) < Math.abs(ml[i][d] - INIT[i][d]));
      }
      assertTrue(Math.abs(map[i][0] - 0.5) < Math.abs(ml[i][0] - 0.5));
    }
  }
}
