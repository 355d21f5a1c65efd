/*
 * Builds the top-level menu: a fixed-size, centred frame with four tabs, each an HTML description
 * above a launch button. The Processor Navigator, Command Navigator and Demos buttons each queue a
 * new window of that kind on the AWT event queue, so every click opens a separate window. The
 * Engine Builder tab is shown, but its button is created disabled. As in the Demos menu, the
 * constructor sets the system look and feel before building components, and main refuses arguments
 * before queueing the frame.
 */
package edu.talnotec.sautrela.app;

import edu.talnotec.sautrela.ManPage;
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
 * Main menu for the Sub-applications.
 */
public class Main extends JFrame {

	/**
	 * Tab parts: Processor Navigator uses jPanel1, jLabel6, jPanel7 and jButton1; Command
	 * Navigator uses jPanel2, jLabel13, jPanel20 and jButton8; Engine Builder uses jPanel8,
	 * jLabel7, jPanel9 and jButton2; Demos uses jPanel10, jLabel8, jPanel11 and jButton3. Each tab
	 * panel uses BorderLayout, with the label in CENTER and the button panel in SOUTH.
	 */
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton8;
	private JLabel jLabel13;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel2;
	private JPanel jPanel20;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JTabbedPane jTabbedPane2;

	/** Creates new Main menu. */
	public Main() {
		// Set first so that the components created by initComponents pick up the system look and
		// feel.
		GUI.setSystemLookAndFeel();
		initComponents();
	}


	/**
	 * Here the panels are built and added in tab order: Processor Navigator, Command Navigator,
	 * Engine Builder, Demos.
	 */
	private void initComponents() {

		jTabbedPane2 = new JTabbedPane();
		jPanel1 = new JPanel();
		jLabel6 = new JLabel();
		jPanel7 = new JPanel();
		jButton1 = new JButton();
		jPanel2 = new JPanel();
		jLabel13 = new JLabel();
		jPanel20 = new JPanel();
		jButton8 = new JButton();
		jPanel8 = new JPanel();
		jLabel7 = new JLabel();
		jPanel9 = new JPanel();
		jButton2 = new JButton();
		jPanel10 = new JPanel();
		jLabel8 = new JLabel();
		jPanel11 = new JPanel();
		jButton3 = new JButton();

		// Closing the menu disposes only this frame; navigator and demo windows opened from it
		// stay open.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sautrela  -  Apps");
		// The frame is not resizable, so it keeps the size set at the end of initComponents.
		setResizable(false);
		jTabbedPane2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanel1.setLayout(new java.awt.BorderLayout());

		// All labels and buttons here share plain 14-point Arial.
		jLabel6.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// The html prefix makes the label render and wrap HTML; the button panel in SOUTH keeps
		// its height, and this label fills the rest of the tab.
		jLabel6.setText("<html>\n<center>\n\n<h1>Plugins & Processors</h1>\n<br>\n<p>Sautrela Processors are built as plugins, \nand new ones can be easily added to the core set.</p>\n<br>\n<p>The Processor Navigator shows the collection of available\nProcessors and their manual page.</p>\n\n</center>\n</html>\n");
		jLabel6.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel6.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel6.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel1.add(jLabel6, java.awt.BorderLayout.CENTER);

		jPanel7.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton1.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton1.setText("Launch  Processor Navigator");
		// Each listener only forwards to a private handler, which is where a button's action is
		// changed.
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		jPanel7.add(jButton1);

		jPanel1.add(jPanel7, java.awt.BorderLayout.SOUTH);

		jTabbedPane2.addTab("Processor Navigator", jPanel1);

		jPanel2.setLayout(new java.awt.BorderLayout());

		jLabel13.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel13.setText("<html>\n<center>\n\n<h1>Plugins & Commands</h1>\n<br>\n<p>Sautrela Commands are built as plugins, \nand new ones can be easily added to the core set.</p>\n<br>\n<p>The Command Navigator shows the collection of available\nCommands and their manual page.</p>\n\n</center>\n</html>\n");
		jLabel13.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel13.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel13.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel2.add(jLabel13, java.awt.BorderLayout.CENTER);

		jPanel20.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton8.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton8.setText("Launch  Command Navigator");
		jButton8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton8ActionPerformed(evt);
			}
		});
		jPanel20.add(jButton8);

		jPanel2.add(jPanel20, java.awt.BorderLayout.SOUTH);

		jTabbedPane2.addTab("Command Navigator", jPanel2);

		jPanel8.setLayout(new java.awt.BorderLayout());

		jLabel7.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel7.setText("<html>\n<center>\n\n<h1>Engines</h1>\n<br>\n<p>An engine is composed by a connected set of DataProcessors.\n</p>\n<br>\n<p>The Engine Builder is a visual Engine composer that\nsimplifies the creation of new Engines.\n</p>\n\n</center>\n</html>\n");
		jLabel7.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel7.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel7.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel8.add(jLabel7, java.awt.BorderLayout.CENTER);

		jPanel9.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton2.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton2.setText("Launch  Engine Builder");
		// A disabled button draws greyed out and delivers no click events, so its handler is never
		// reached from the GUI, although the tab and its description still appear.
		jButton2.setEnabled(false);
		jButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});
		jPanel9.add(jButton2);

		jPanel8.add(jPanel9, java.awt.BorderLayout.SOUTH);

		jTabbedPane2.addTab("Engine Builder", jPanel8);

		jPanel10.setLayout(new java.awt.BorderLayout());

		jLabel8.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Unlike the other labels, this HTML is written on a single line; the rendered layout is
		// the same.
		jLabel8.setText("<html> <center>  <h1>Demos</h1> <br> <p>Contains a set of examples showing various functionalities of Sautrela</p> <br></center> </html> ");
		jLabel8.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel8.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jLabel8.setMinimumSize(new java.awt.Dimension(80, 76));
		jPanel10.add(jLabel8, java.awt.BorderLayout.CENTER);

		jPanel11.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		jButton3.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14));
		jButton3.setText("Launch  Demos");
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});
		jPanel11.add(jButton3);

		jPanel10.add(jPanel11, java.awt.BorderLayout.SOUTH);

		jTabbedPane2.addTab("Demos", jPanel10);

		// The content pane's default BorderLayout lets the tabbed pane fill the frame.
		getContentPane().add(jTabbedPane2, java.awt.BorderLayout.CENTER);

		// The same fixed size and centring as the Demos menu; centring comes after sizing because
		// it uses the current frame size.
		setSize(new java.awt.Dimension(518, 397));
		setLocationRelativeTo(null);
	}


	/**
	 * Already on the event dispatch thread, so invokeLater only defers creation until this click
	 * event finishes. A new ProcessorNavigator is created on every click.
	 */
	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new ProcessorNavigator().setVisible(true);
			}
		});
	}


	// The Engine Builder button is disabled, so this does nothing.
	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
	}


	/**
	 * Opens a new CommandNavigator window after the current event, one per click.
	 */
	private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new CommandNavigator().setVisible(true);
			}
		});
	}


	/**
	 * Creates a Demos frame directly rather than through Demos.main, so no argument check applies.
	 * Each click opens another Demos menu, and that menu sets the system look and feel again in
	 * its constructor.
	 */
	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new Demos().setVisible(true);
			}
		});
	}


	/**
	 * Any argument causes a SyntaxError before a window is created; otherwise the menu is built
	 * and shown on the event dispatch thread.
	 */
	public static void main(String[] args) {
		if (args.length != 0) {
			throw new SyntaxError("Command does not allow arguments");
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new Main().setVisible(true);
			}
		});
	}


	/**
	 * Returns the string form of a ManPage built from this class and its one-line description.
	 */
	public static String getManPage() {
		return new ManPage(Main.class, "launch the Application Container").toString();
	}

}
