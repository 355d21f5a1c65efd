/*
 * Passes every Data from its input to its output unchanged and collects one point per DoubleData:
 * the components at xdataIndex and ydataIndex, plus a diameter picked from diams by how many
 * StreamBegins came before it. Once EOS arrives, it scales all the points to fit a width by height
 * image and draws them as filled black circles on white. It then shows the image in the container
 * if one is set, or else in a new window, and only after that writes EOS.
 */
package edu.talnotec.sautrela.engine.util;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;

import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Plots two components of the vectorial data, scaled to the data's range, into an image; the
 * data passes through unchanged.
 */
public class DataPlotter extends AbstractProcessor {

  public enum Style { DOT }

// ***********************
// Bean Public Methods
// ***********************

  private int width = 400;

  public int getWidth () {
    return width;
  }

  public void setWidth (int width) {
    this.width = width;
  }

  private int height = 400;

  public int getHeight () {
    return height;
  }

  public void setHeight (int height) {
    this.height = height;
  }

  private int xdataIndex = 0;

  public int getXdataIndex () {
    return xdataIndex;
  }

  public void setXdataIndex (int xdataIndex) {
    this.xdataIndex = xdataIndex;
  }

  private int ydataIndex = 1;

  public int getYdataIndex () {
    return ydataIndex;
  }

  public void setYdataIndex (int ydataIndex) {
    this.ydataIndex = ydataIndex;
  }

  private Style style = Style.DOT;

  public Style getStyle () {
    return style;
  }

  public void setStyle (Style style) {
    this.style = style;
  }

  private int[] diams = {2};

  public int[] getDiams () {
    return diams;
  }

  public void setDiams (int[] diams) {
    this.diams = diams;
  }

  private Container container = null;

  public Container getContainer () {
    return container;
  }

  public void setContainer (Container container) {
    this.container = container;
  }

// ***********************
// Processor interface implementation
// ***********************

  @Override
  public void process (Buffer in, Buffer out) throws DataProcessorException {

    // x, y and the diameter of each point
    List<double[]> points = new ArrayList<>();
    // Counts the StreamBegins seen so far, starting at -1 so that the first stream is 0; data that
    // arrives before any StreamBegin is also clamped to 0 below.
    int stream = -1;
    Data d = null;

    while ((d = in.read()) != Data.EOS) {
      if (d instanceof StreamBegin) {
        stream++;
      } else if (d instanceof DoubleData) {
        double[] v = ((DoubleData) d).value;
        // Both indices must lie within every vector. Worked example of the diameter: with diams
        // {2, 4}, a third stream (stream 2) gives min(2, 1) = 1, so it uses 4, and every later
        // stream uses the last entry too.
        points.add(new double[]{v[xdataIndex], v[ydataIndex], diams[Math.min(Math.max(stream, 0), diams.length - 1)]});
      }
      // Each Data, including StreamBegin and non-double data, is forwarded as soon as it is read,
      // so the plot does not delay the rest of the engine.
      out.write(d);
    }

    // Drawing waits for EOS, so the one image covers every stream.
    final JLabel label = new JLabel(new ImageIcon(draw(points)));

    if (container != null) {
      // Added from this thread: a caller that waits for the engine on the event thread (as
      // VQDemo does) finds the image there when join returns.
      container.add(label);
      container.revalidate();
      container.repaint();
    } else {
      // The window is built on the event dispatch thread, and process does not wait for it to
      // appear.
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          JFrame frame = new JFrame("Data Plotter");
          frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          frame.getContentPane().add(label);
          frame.pack();
          frame.setVisible(true);
        }
      });
    }

    // The loop exits only on EOS, so d is EOS here; it is written after the image has been handed
    // over.
    out.write(d);

  }

  private BufferedImage draw (List<double[]> points) {

    // The starting extremes let the first point set both bounds; with no points they stay as they
    // are, and the image comes out blank.
    double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    // The margin is the largest diameter, and at least 1, so a circle centred on the edge of the
    // plotting area still fits inside the image.
    int margin = 1;
    for (double[] p : points) {
      minX = Math.min(minX, p[0]);
      maxX = Math.max(maxX, p[0]);
      minY = Math.min(minY, p[1]);
      maxY = Math.max(maxY, p[1]);
      // The cast truncates, so a diameter of 2.9 gives a margin of 2.
      margin = Math.max(margin, (int) p[2]);
    }

    // TYPE_INT_RGB has no alpha, so the whole image is painted white first.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setColor(Color.BLACK);
    for (double[] p : points) {
      // a range of zero puts the points in the middle; y grows upwards
      double x = maxX > minX ? (p[0] - minX) / (maxX - minX) : 0.5;
      double y = maxY > minY ? (p[1] - minY) / (maxY - minY) : 0.5;
      double diam = p[2];
      // Ellipse2D takes its top-left corner, so half the diameter is taken off to centre the
      // circle. Example: width 400, margin 2, x = 0.25 and diam 2 give 2 + 0.25 * 396 - 1 = 100.
      // The y term is subtracted from height, so larger values end up higher in the image.
      g.fill(new Ellipse2D.Double(
        margin + x * (width - 2 * margin) - diam / 2, height - margin - y * (height - 2 * margin) - diam / 2, diam, diam));
    }
    g.dispose();
    return image;

  }

// ***********************
//  BeanInfo Utility Methods
// ***********************

  @Override
  public void editBeanInfo (BeanInfo info) {

    info.getBeanDescriptor().setShortDescription(
      "Plots two components of the vectorial data into an image, scaled to the data; each stream is drawn with its own diameter.\n"
    );

    // Only the names listed here get a description; other properties keep theirs.
    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
      switch (pd.getName()) {
        case "width":
          pd.setShortDescription("width of the image in pixels.");
          break;
        case "height":
          pd.setShortDescription("height of the image in pixels.");
          break;
        case "xdataIndex":
          pd.setShortDescription("index of the component on the horizontal axis.");
          break;
        case "ydataIndex":
          pd.setShortDescription("index of the component on the vertical axis.");
          break;
        case "style":
          pd.setShortDescription("how the points are drawn.");
          break;
        case "diams":
          pd.setShortDescription("diameter of the points of each stream (the last one for later streams).");
          break;
        case "container":
          pd.setShortDescription("the component the image is added to; none opens a window.");
          break;
      }
    }
  }

}
