package edu.talnotec.sautrela.vq;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.util.StreamReader;
import edu.talnotec.sautrela.engine.util.StreamWriter;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A codebook: the centroids of a set of clusters, with the LBG and enhanced LBG steps that move
 * them over a set of vectors. The distortion is the squared euclidean distance.
 */
public class ClusterSet {

  private final List<double[]> centroids = new ArrayList<>();

  /** the cluster of each vector, as set by the last assign */
  private int[] owner = new int[0];

  /** the distortion of each cluster, as set by the last assign */
  private double[] clusterDist = new double[0];

  /**
   * Creates an empty codebook.
   */
  public ClusterSet () {
  }

  /**
   * Reads a codebook: the DoubleData of a dump.
   */
  public ClusterSet (URL url, boolean binary) throws DataProcessorException {
    for (Data d : StreamReader.read(url, binary)) {
      if (d instanceof DoubleData) {
        centroids.add(((DoubleData) d).value.clone());
      }
    }
  }

  public int size () {
    return centroids.size();
  }

  /**
   * @return the codebook as a data stream: StreamBegin, a DoubleData per centroid, StreamEnd
   */
  public List<Data> toStream () {
    List<Data> list = new ArrayList<>();
    list.add(new StreamBegin());
    for (double[] c : centroids) {
      list.add(new DoubleData(c.clone()));
    }
    list.add(new StreamEnd());
    return list;
  }

  /**
   * Writes the codebook as a dump that StreamReader reads back.
   */
  public void dumpCodebook (File file, boolean binary) throws DataProcessorException {
    List<Data> list = toStream();
    list.add(Data.EOS);
    StreamWriter.writeStream(file, list, binary);
  }

  // ***********************
  // Initialisation
  // ***********************

  /**
   * Adds the centroid of all the vectors.
   */
  void addMean (List<double[]> data) {
    centroids.add(centroid(data, null, -1));
  }

  /**
   * Adds vectors chosen at random (each once while there are vectors left) until size is reached.
   */
  void addRandom (List<double[]> data, int size, Random rnd) {
    List<double[]> left = new ArrayList<>();
    while (centroids.size() < size) {
      if (left.isEmpty()) {
        left.addAll(data);
      }
      centroids.add(left.remove(rnd.nextInt(left.size())).clone());
    }
  }

  /**
   * Splits the clusters of largest distortion, each one into two centroids moved apart on
   * either side in a random direction by about a hundredth of the cluster's standard deviation,
   * until size is reached or every cluster is split. Needs the memberships of the last assign.
   */
  void split (List<double[]> data, int size, Random rnd) {
    Integer[] order = new Integer[centroids.size()];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    Arrays.sort(order, (a, b) -> Double.compare(clusterDist[b], clusterDist[a]));
    for (int k = 0; k < order.length && centroids.size() < size; k++) {
      int i = order[k];
      double[] c = centroids.get(i);
      double[] var = new double[c.length];
      int n = 0;
      for (int v = 0; v < data.size(); v++) {
        if (owner[v] == i) {
          n++;
          for (int j = 0; j < c.length; j++) {
            var[j] += (data.get(v)[j] - c[j]) * (data.get(v)[j] - c[j]);
          }
        }
      }
      double[] c2 = c.clone();
      for (int j = 0; j < c.length; j++) {
        double e = n == 0 ? 0 : 0.01 * Math.sqrt(var[j] / n) * rnd.nextGaussian();
        c[j] -= e;
        c2[j] += e;
      }
      centroids.add(c2);
    }
  }

  // ***********************
  // LBG
  // ***********************

  /**
   * Assigns each vector to its nearest centroid.
   *
   * @return the mean distortion
   */
  double assign (List<double[]> data) {
    owner = new int[data.size()];
    clusterDist = new double[centroids.size()];
    double total = 0;
    for (int v = 0; v < data.size(); v++) {
      double best = Double.MAX_VALUE;
      for (int i = 0; i < centroids.size(); i++) {
        double d = distance(data.get(v), centroids.get(i));
        if (d < best) {
          best = d;
          owner[v] = i;
        }
      }
      clusterDist[owner[v]] += best;
      total += best;
    }
    return total / data.size();
  }

  /**
   * Runs LBG iterations (assign, then move each centroid to the centroid of its cluster; an
   * empty cluster keeps its centroid) until the relative change of distortion is below delta or
   * after maxIter iterations.
   *
   * @return the mean distortion of the final codebook
   */
  double lbg (List<double[]> data, double delta, int maxIter) {
    double last = Double.MAX_VALUE;
    for (int iter = 0; iter < maxIter; iter++) {
      double dist = assign(data);
      for (int i = 0; i < centroids.size(); i++) {
        double[] c = centroid(data, owner, i);
        if (c != null) {
          centroids.set(i, c);
        }
      }
      if (last - dist <= delta * dist) {
        break;
      }
      last = dist;
    }
    return assign(data);
  }

  // ***********************
  // Enhanced LBG
  // ***********************

  /**
   * Tries to move each centroid of low utility (distortion below the mean) to a cluster of high
   * utility chosen at random in proportion to its utility: that cluster is split between the
   * two centroids, placed on its bounding box's diagonal and refined by a local LBG, and the
   * deserted cluster joins the nearest centroid. A move is kept only if it lowers the
   * distortion. Needs the memberships of the last assign.
   *
   * @return true if a centroid was moved
   */
  boolean shift (List<double[]> data, Random rnd) {
    int n = centroids.size();
    double mean = 0;
    for (double d : clusterDist) {
      mean += d / n;
    }
    boolean[] used = new boolean[n];
    boolean moved = false;
    for (int i = 0; i < n; i++) {
      if (used[i] || clusterDist[i] >= mean) {
        continue;
      }
      double sum = 0;
      for (int p = 0; p < n; p++) {
        sum += !used[p] && clusterDist[p] > mean ? clusterDist[p] : 0;
      }
      if (sum == 0) {
        break;
      }
      double r = rnd.nextDouble() * sum;
      int p = -1;
      for (int k = 0; k < n && r >= 0; k++) {
        if (!used[k] && clusterDist[k] > mean) {
          p = k;
          r -= clusterDist[k];
        }
      }
      int l = -1;
      for (int k = 0; k < n; k++) {
        if (k != i && (l < 0 || distance(centroids.get(i), centroids.get(k)) < distance(centroids.get(i), centroids.get(l)))) {
          l = k;
        }
      }
      if (l == p || used[l]) {
        continue;
      }

      // the deserted cluster i joins l
      List<double[]> join = members(data, i, l);
      double[] cl = centroid(join, null, -1);
      double distL = 0;
      for (double[] x : join) {
        distL += distance(x, cl);
      }

      // cluster p is split between i and p
      ClusterSet local = new ClusterSet();
      List<double[]> split = members(data, p, p);
      double[] min = split.get(0).clone();
      double[] max = split.get(0).clone();
      for (double[] x : split) {
        for (int j = 0; j < x.length; j++) {
          min[j] = Math.min(min[j], x[j]);
          max[j] = Math.max(max[j], x[j]);
        }
      }
      double[] a = new double[min.length];
      double[] b = new double[min.length];
      for (int j = 0; j < min.length; j++) {
        a[j] = min[j] + (max[j] - min[j]) / 4;
        b[j] = max[j] - (max[j] - min[j]) / 4;
      }
      local.centroids.add(a);
      local.centroids.add(b);
      double distP = local.lbg(split, 0, 10) * split.size();

      if (distL + distP < clusterDist[i] + clusterDist[l] + clusterDist[p]) {
        if (cl != null) {
          centroids.set(l, cl);
        }
        centroids.set(i, local.centroids.get(0));
        centroids.set(p, local.centroids.get(1));
        used[i] = used[l] = used[p] = true;
        moved = true;
      }
    }
    return moved;
  }

  // ***********************
  // Utilities
  // ***********************

  private List<double[]> members (List<double[]> data, int i, int j) {
    List<double[]> list = new ArrayList<>();
    for (int v = 0; v < data.size(); v++) {
      if (owner[v] == i || owner[v] == j) {
        list.add(data.get(v));
      }
    }
    return list;
  }

  /**
   * @return the centroid of the vectors of cluster i (all of them if owner is null), or null
   * if there are none
   */
  private static double[] centroid (List<double[]> data, int[] owner, int i) {
    double[] c = null;
    int n = 0;
    for (int v = 0; v < data.size(); v++) {
      if (owner == null || owner[v] == i) {
        double[] x = data.get(v);
        if (c == null) {
          c = new double[x.length];
        }
        for (int j = 0; j < x.length; j++) {
          c[j] += x[j];
        }
        n++;
      }
    }
    for (int j = 0; c != null && j < c.length; j++) {
      c[j] /= n;
    }
    return c;
  }

  private static double distance (double[] x, double[] y) {
    double d = 0;
    for (int j = 0; j < x.length; j++) {
      d += (x[j] - y[j]) * (x[j] - y[j]);
    }
    return d;
  }

}
