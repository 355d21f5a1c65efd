/*
 * Builds a fixed-size, screen-centred window with one tab per demo. Each tab holds an HTML
 * description above a launch button. Every button's listener forwards to a private handler, which
 * queues construction of a new demo window on the AWT event queue, so each click opens a separate
 * window. The constructor applies the system look and feel before any component exists, and main
 * shows the frame through the same queue after rejecting arguments. getManPage supplies the
 * command's manual text.
 */
package edu.talnotec.sautrela.app;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.app.demo.AudioDemo;
import edu.talnotec.sautrela.app.demo.EnergySegmentatorDemo;
import edu.talnotec.sautrela.app.demo.VQDemo;
import edu.talnotec.sautrela.app.demo.WFSADecodingDemo;
import edu.talnotec.sautrela.app.demo.WFSATrainingDemo;
import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.SyntaxError;

import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Menu for the Demo Applications.
 */
public class Demos extends JFrame {

	/**
	 * Each tab is a BorderLayout panel with its label in CENTER and a button panel in SOUTH: Audio
	 * uses jPanel10, jLabel8, jPanel11 and jButton3; Energy Segmentation uses jPanel14, jLabel10,
	 * jPanel15 and jButton5; VQ uses jPanel12, jLabel9, jPanel13 and jButton4; WFSA Decoding uses
	 * jPanel16, jLabel11, jPanel17 and jButton6; WFSA Training uses jPanel18, jLabel12, jPanel19
	 * and jButton7.
	 */
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JButton jButton6;
	private JButton jButton7;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel16;
	private JPanel jPanel17;
	private JPanel jPanel18;
	private JPanel jPanel19;
	private JTabbedPane jTabbedPane3;

	/** Creates new Demo menu. */
	public Demos() {
		// Must run before initComponents, because Swing components take their UI delegates from
		// the look and feel current when they are created; switching later would leave them in the
		// old style unless the component tree were updated.
		GUI.setSystemLookAndFeel();
		initComponents();
	}


	/**
	 * Creates every component first, then configures them panel by panel. The Energy Segmentation
	 * panel is assembled before the frame settings but still becomes the second tab, because only
	 * the addTab calls fix the tab order.
	 */
	private void initComponents() {

		jPanel14 = new JPanel();
		jLabel10 = new JLabel();
		jPanel15 = new JPanel();
		jButton5 = new JButton();
		jTabbedPane3 = new JTabbedPane();
		jPanel10 = new JPanel();
		jLabel8 = new JLabel();
		jPanel11 = new JPanel();
		jButton3 = new JButton();
		jPanel12 = new JPanel();
		jLabel9 = new JLabel();
		jPanel13 = new JPanel();
		jButton4 = new JButton();
		jPanel16 = new JPanel();
		jLabel11 = new JLabel();
		jPanel17 = new JPanel();
		jButton6 = new JButton();
		jPanel18 = new JPanel();
		jLabel12 = new JLabel();
		jPanel19 = new JPanel();
		jButton7 = new JButton();

		jPanel14.setLayout(new java.awt.BorderLayout());

		// Every label and button in this frame uses the same plain 14-point Arial.
		jLabel10.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// The leading html tag makes the label render HTML, so the paragraph wraps to the label's
		// width instead of running on one line.
		jLabel10.setText("<html>\n<center>\n\n<h1>Energy Segmentation Demo</h1>\n<br>\n<p>A simple demo showing the abilities of the LiveEnergySegmentator processor.</p>\n\n</center>\n</html>\n\n");
		jLabel10.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		// The 20-pixel empty border keeps the text off the tab edges; the same margin is used on
		// every label and button panel.
		jLabel10.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel10.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel14.add(jLabel10, java.awt.BorderLayout.CENTER);

		// The button panel keeps JPanel's default FlowLayout, which centres the single button
		// horizontally.
		jPanel15.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton5.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton5.setText("Launch  Demo");
		// The anonymous listener only forwards the event, so a button's behaviour is changed in
		// its private handler below.
		jButton5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton5ActionPerformed(evt);
			}
		});
		jPanel15.add(jButton5);

		// In SOUTH the button panel keeps its preferred height at the bottom, and the description
		// label takes all the remaining space in CENTER.
		jPanel14.add(jPanel15, java.awt.BorderLayout.SOUTH);

		// Closing this menu disposes only this frame; demo windows already launched from it are
		// separate windows and are not closed with it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sautrela  -  Demos");
		// The frame cannot be resized, so the size set at the end of initComponents is final and
		// all label text has to fit in it.
		setResizable(false);
		jTabbedPane3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanel10.setLayout(new java.awt.BorderLayout());

		jLabel8.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel8.setText("<html>\n<center>\n\n<h1>Audio Demo</h1>\n<br>\n<p>A simple demo of an Engine with audio input-output.</p>\n\n</center>\n</html>\n");
		jLabel8.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel8.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel8.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel10.add(jLabel8, java.awt.BorderLayout.CENTER);

		jPanel11.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton3.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton3.setText("Launch  Demo");
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});
		jPanel11.add(jButton3);

		jPanel10.add(jPanel11, java.awt.BorderLayout.SOUTH);

		// Tabs appear in the order of these addTab calls: Audio, Energy Segmentation, VQ, WFSA
		// Decoding, WFSA Training.
		jTabbedPane3.addTab("Audio", jPanel10);
		jTabbedPane3.addTab("Energy Segmentation", jPanel14);

		jPanel12.setLayout(new java.awt.BorderLayout());

		jLabel9.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel9.setText("<html>\n<center>\n\n<h1>Vector Quantization Demo</h1>\n<br>\n<p>A simple demo showing the abilities of the vq package.</p>\n<br>\n<br>\n<p>Note: If the sautela command option <tt>-commonSeed</tt> is not set to <tt>null</tt>, the random initializations will always be the same.</p>\n\n</center>\n</html>\n\n");
		jLabel9.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel9.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel9.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel12.add(jLabel9, java.awt.BorderLayout.CENTER);

		jPanel13.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton4.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton4.setText("Launch  Demo");
		jButton4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});
		jPanel13.add(jButton4);

		jPanel12.add(jPanel13, java.awt.BorderLayout.SOUTH);

		jTabbedPane3.addTab("VQ", jPanel12);

		jPanel16.setLayout(new java.awt.BorderLayout());

		jLabel11.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel11.setText("<html>\n<center>\n\n<h1>WFSA Decoding Demo</h1>\n<br>\n<p>In this demo, different instances of WFAs are presented: default Deterministic and, NonDeterministic WFSAs, HiddenMarkovModels (HMM), LayeredMarkovModels (LMM) and more.</p>\n<br>\n<p>Any of them can be used to generate a random symbol list or to decode a symbol list against it.</p>\n\n</center>\n</html>\n");
		jLabel11.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel11.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel11.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel16.add(jLabel11, java.awt.BorderLayout.CENTER);

		jPanel17.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton6.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton6.setText("Launch  Demo");
		jButton6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton6ActionPerformed(evt);
			}
		});
		jPanel17.add(jButton6);

		jPanel16.add(jPanel17, java.awt.BorderLayout.SOUTH);

		jTabbedPane3.addTab("WFSA Decoding", jPanel16);

		jPanel18.setLayout(new java.awt.BorderLayout());

		jLabel12.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel12.setText("<html>\n<center>\n\n<h1>WFSA Training Demo</h1>\n<br>\n<p>In this demo, the ability to train WFSAs is showed.</p>\n<br>\n<p>Given a source WFSA, a collection of Symbol lists is generated and used\nto train another WFSA. Different training methods can be used.</p>\n\n</center>\n</html>\n\n<html><center><h2><i>WFSA Training Demo</i></h2><p>Training of <b>WFSA</b>s is presented. Given a source WFSA, a Symbol List Collection is generated as training data and another WFSA is trained with this data. Different training methods can be used.</p></center></html>");
		jLabel12.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel12.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel12.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel18.add(jLabel12, java.awt.BorderLayout.CENTER);

		jPanel19.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton7.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton7.setText("Launch  Demo");
		jButton7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton7ActionPerformed(evt);
			}
		});
		jPanel19.add(jButton7);

		jPanel18.add(jPanel19, java.awt.BorderLayout.SOUTH);

		jTabbedPane3.addTab("WFSA Training", jPanel18);

		// The content pane's default BorderLayout lets the tabbed pane in CENTER fill the whole
		// frame.
		getContentPane().add(jTabbedPane3, java.awt.BorderLayout.CENTER);

		// The size is set directly rather than with pack(), so the labels' preferred sizes do not
		// decide the window size.
		setSize(new java.awt.Dimension(518, 397));
		// A null argument centres the frame on the screen; it comes after setSize because the
		// centring uses the frame's current size.
		setLocationRelativeTo(null);
	}


	/**
	 * Handlers run on the event dispatch thread, so invokeLater does not change threads; it defers
	 * building the demo until the click event has finished. Each click creates a new instance, so
	 * pressing twice opens two Audio demo windows.
	 */
	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new AudioDemo().setVisible(true);
			}
		});
	}


	/**
	 * Opens a new VQ demo window after the current event, one per click.
	 */
	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new VQDemo().setVisible(true);
			}
		});
	}


	/**
	 * Opens a new energy segmentation demo window after the current event, one per click.
	 */
	private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new EnergySegmentatorDemo().setVisible(true);
			}
		});
	}


	/**
	 * Opens a new WFSA decoding demo window after the current event, one per click.
	 */
	private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new WFSADecodingDemo().setVisible(true);
			}
		});
	}


	/**
	 * Opens a new WFSA training demo window after the current event, one per click.
	 */
	private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new WFSATrainingDemo().setVisible(true);
			}
		});
	}


	/**
	 * Any argument at all raises a SyntaxError before any window is created. With no arguments,
	 * the frame is built and shown on the event dispatch thread, not on the calling thread.
	 */
	public static void main(String[] args) {
		if (args.length != 0) {
			throw new SyntaxError("Command does not allow arguments");
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new Demos().setVisible(true);
			}
		});
	}


	/**
	 * Builds the manual text from this class and a one-line description, then returns its string
	 * form.
	 */
	public static String getManPage() {
		return new ManPage(Demos.class, "launch the Application Container").toString();
	}

}
