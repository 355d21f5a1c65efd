/*
 * A Swing window lets the user pick a data sequence by URL, plot it and train a vector
 * quantization codebook on it. Each selection change in the shared combo model runs updateInfo,
 * which streams the chosen sequence through an Engine pipeline into a DataPlotter drawn inside
 * imagePanel. Training builds a longer pipeline of reader, CodebookTrainer and plotter. The
 * trainer reads its initial codebook from one temp file and writes its final codebook back to that
 * same file, so Re-Train continues from the last result, while Train first overwrites the file
 * with a freshly constructed ClusterSet. Both pipelines are started and then joined on the calling
 * thread before the window is packed again.
 */
package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.util.DataPlotter;
import edu.talnotec.sautrela.engine.util.StreamReader;
import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.SimpleFileFilter;
import edu.talnotec.sautrela.vq.ClusterSet;
import edu.talnotec.sautrela.vq.CodebookTrainer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *	This class implements a Vector Quantization demo.
 */

public class VQDemo extends JFrame
{

	/**
	 * Model behind the data combo box, shared with the GUI add-file and add-URL helpers; its
	 * contentsChanged listener redraws the plot whenever the selected item changes.
	 */
	private DefaultComboBoxModel<URL> urlList = null;

	private List<URL> sequences = null;

	/**
	 * Limits choices to .dump files; the same filter is passed to both the file and the URL
	 * helpers, from the menu items and from the toolbar buttons.
	 */
	private SimpleFileFilter seqFilter = null;

	/**
	 * Only ever reset to null here, when a new sequence is plotted in updateInfo.
	 */
	private List<DoubleData> codebook = null;

	private JFileChooser fileSelector = null;

	/**
	 * Codebook file shared by every training run as both the initial and the final codebook; it is
	 * created once per window and marked for deletion when the JVM exits.
	 */
	private File tempCdbkFile = null;

	/** Creates new form VQDemo */

	public VQDemo()
	{
		// Set before any component is built, so that all widgets created in initComponents use the
		// system look and feel.
		GUI.setSystemLookAndFeel();

		try
		{
			urlList = new DefaultComboBoxModel<URL>();
			// Attached before any element is added. DefaultComboBoxModel selects the first element
			// added to an empty model, and that selection fires contentsChanged, which triggers
			// the first plot.
			urlList.addListDataListener( new ListDataListener()
			{
				@Override
				public void intervalAdded( ListDataEvent e ){}

				@Override
				public void intervalRemoved( ListDataEvent e ){}

				@Override
				public void contentsChanged( ListDataEvent e )
				{
					updateInfo();
				}
			}
			);

			// Assigned here, but read by no method in this class.
			sequences = new ArrayList<URL>();
			seqFilter = new SimpleFileFilter( "Dump Files (*.dump)", new String[]{"dump"} );
			
			// Must run before the URLs are added, because adding the first element triggers
			// updateInfo, which needs imagePanel to exist already.
			initComponents();

			// The first entry is a resource bundled on the classpath, so the initial plot needs no
			// network access; the remaining entries are remote URLs that are only read when
			// selected.
			urlList.addElement( getClass().getResource( "/edu/talnotec/sautrela/app/demo/data/cantor.xml" ) );
			urlList.addElement( new URL( "http://demo-data.example/demo/LBG/cantor.xml" ) );
			urlList.addElement( new URL( "http://demo-data.example/demo/LBG/random1.xml" ) );
			urlList.addElement( new URL( "http://demo-data.example/demo/LBG/random2.xml" ) );
			urlList.addElement( new URL( "http://demo-data.example/demo/LBG/random3.xml" ) );
			urlList.addElement( new URL( "http://demo-data.example/demo/LBG/random4.xml" ) );

			// Reselecting an item equal to the current selection fires no change, so this line
			// adds no second redraw when element 0 is already selected.
			urlList.setSelectedItem( urlList.getElementAt( 0 ) );

	        // Created only after the combo has been filled, so a failure while loading the first
	        // plot never leaves a temp file behind.
	        tempCdbkFile = File.createTempFile( "edu.talnotec.sautrela.demo.vq", ".cdbk" );
	        tempCdbkFile.deleteOnExit();

	        // Gives the file valid codebook contents from the start, so a Re-Train pressed before
	        // any Train still has an initial codebook to read.
	        new ClusterSet().dumpCodebook( tempCdbkFile, true );
	
			}catch( Exception e )
			{
				// Any setup failure, such as a bad URL, an I/O error or a failed dump, is shown to
				// the user. The frame is then disposed through exit, which queues the dispose on
				// the event thread, so main's setVisible still runs first.
				GUI.exceptionErrorMessage( e );
				exit( null );
			}
	}


	/**
	 * Builds the window: a toolbar of add buttons at the top, the data combo, a central image
	 * panel, a right-hand column of sequence info, parameters and train buttons, a status row at
	 * the bottom, and a File/Data menu bar. The method ends by packing the window and centering it
	 * on screen.
	 */
	private void initComponents()
	{//GEN-BEGIN:initComponents
		jPanel9 = new JPanel();
		addFromFileButton = new JButton();
		addFromURLButton = new JButton();
		jPanel6 = new JPanel();
		jPanel11 = new JPanel();
		jPanel4 = new JPanel();
		jComboBox1 = new JComboBox<URL>();
		jPanel2 = new JPanel();
		jPanel12 = new JPanel();
		imagePanel = new JPanel();
		jPanel1 = new JPanel();
		jPanel7 = new JPanel();
		jPanel3 = new JPanel();
		namePanel = new JPanel();
		jLabel1 = new JLabel();
		nameLabel = new JLabel();
		sizePanel = new JPanel();
		jLabel3 = new JLabel();
		sizeLabel = new JLabel();
		dimPanel = new JPanel();
		jLabel5 = new JLabel();
		dimLabel = new JLabel();
		jPanel10 = new JPanel();
		jLabel2 = new JLabel();
		algComboBox = new JComboBox<String>();
		jLabel7 = new JLabel();
		cbksizeTextField = new JTextField();
		jLabel8 = new JLabel();
		deltaTextField = new JTextField();
		jLabel9 = new JLabel();
		incrementalComboBox = new JComboBox<String>();
		jLabel10 = new JLabel();
		maxiterTextField = new JTextField();
		jPanel14 = new JPanel();
		trainButton = new JButton();
		retrainButton = new JButton();
		jPanel8 = new JPanel();
		jLabel4 = new JLabel();
		jMenuBar1 = new JMenuBar();
		jMenu1 = new JMenu();
		exitMenuItem = new JMenuItem();
		jMenu2 = new JMenu();
		addFromFileMenuItem = new JMenuItem();
		addFromURLMenuItem = new JMenuItem();

		// Closing the window disposes only this frame; it does not end the JVM.
		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		setTitle( "Sautrela  -  VQ Package Demo" );
		jPanel9.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		addFromFileButton.setIcon( new ImageIcon( getClass().getResource( "/edu/talnotec/sautrela/app/demo/images/openFile32.gif" ) ) );
		addFromFileButton.setText( "add File" );
		addFromFileButton.setToolTipText( "Add Sequence from File " );
		addFromFileButton.setBorder( new SoftBevelBorder( BevelBorder.RAISED ) );
		// The border stays hidden and the background transparent until the mouse hovers, when the
		// MouseAdapter below turns border painting on, giving a rollover effect.
		addFromFileButton.setBorderPainted( false );
		addFromFileButton.setContentAreaFilled( false );
		addFromFileButton.setHorizontalTextPosition( SwingConstants.CENTER );
		addFromFileButton.setIconTextGap( 0 );
		addFromFileButton.setVerticalTextPosition( SwingConstants.BOTTOM );
		addFromFileButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addFromFileButtonActionPerformed( evt );
			}
		}
		);
		addFromFileButton.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered(MouseEvent evt)
			{
				addFromFileButtonMouseEntered( evt );
			}

			public void mouseExited(MouseEvent evt)
			{
				addFromFileButtonMouseExited( evt );
			}
		}
		);

		jPanel9.add( addFromFileButton );

		addFromURLButton.setIcon( new ImageIcon( getClass().getResource( "/edu/talnotec/sautrela/app/demo/images/openURL32.gif" ) ) );
		addFromURLButton.setText( "add URL" );
		addFromURLButton.setToolTipText( "Add Sequence from URL" );
		addFromURLButton.setBorder( new SoftBevelBorder( BevelBorder.RAISED ) );
		addFromURLButton.setBorderPainted( false );
		addFromURLButton.setContentAreaFilled( false );
		addFromURLButton.setHorizontalTextPosition( SwingConstants.CENTER );
		addFromURLButton.setIconTextGap( 0 );
		addFromURLButton.setVerticalTextPosition( SwingConstants.BOTTOM );
		addFromURLButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addFromURLButtonActionPerformed( evt );
			}
		}
		);
		addFromURLButton.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered(MouseEvent evt)
			{
				addFromURLButtonMouseEntered( evt );
			}

			public void mouseExited(MouseEvent evt)
			{
				addFromURLButtonMouseExited( evt );
			}
		}
		);

		jPanel9.add( addFromURLButton );

		getContentPane().add( jPanel9, java.awt.BorderLayout.NORTH );

		jPanel6.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
		jPanel6.setLayout( new BorderLayout( 0, 10 ) );

		jPanel11.setLayout( new javax.swing.BoxLayout( jPanel11, BoxLayout.Y_AXIS ) );

		jPanel4.setBorder( BorderFactory.createTitledBorder( "Available Data" ) );

		// Sharing urlList means entries added by the GUI helpers appear here, and picking one
		// fires the listener that replots.
		jComboBox1.setModel( urlList );
		jPanel4.add( jComboBox1 );

		jPanel11.add( jPanel4 );

		jPanel6.add( jPanel11, java.awt.BorderLayout.NORTH );

		jPanel2.setLayout( new BorderLayout( 10, 0 ) );

		imagePanel.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED ) );
		// The plotter is later attached to this panel, and the panel is emptied before each new
		// plot.
		imagePanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );

		jPanel12.add( imagePanel );

		jPanel2.add( jPanel12, java.awt.BorderLayout.CENTER );

		jPanel1.setLayout( new BorderLayout() );

		jPanel7.setLayout( new BoxLayout( jPanel7, BoxLayout.Y_AXIS ) );

		jPanel3.setBorder( BorderFactory.createTitledBorder( "Sequence Info" ) );
		jPanel3.setLayout( new BoxLayout( jPanel3, BoxLayout.Y_AXIS ) );

		namePanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		jLabel1.setText( "Name:" );

		namePanel.add( jLabel1 );

		namePanel.add( nameLabel );

		jPanel3.add( namePanel );

		sizePanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		jLabel3.setText( "Size:" );

		sizePanel.add( jLabel3 );

		sizePanel.add( sizeLabel );

		jPanel3.add( sizePanel );

		dimPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		jLabel5.setText( "Dimension:" );

		dimPanel.add( jLabel5 );

		dimPanel.add( dimLabel );

		jPanel3.add( dimPanel );

		jPanel7.add( jPanel3 );

		jPanel10.setBorder( BorderFactory.createTitledBorder( "Quantization Parameters" ) );
		// Zero rows with two columns gives any number of rows, each a right-aligned label followed
		// by its editor.
		jPanel10.setLayout( new GridLayout( 0, 2, 5, 5 ) );

		jLabel2.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel2.setText( "Algorithm" );
		jPanel10.add( jLabel2 );

		// trainClusters compares these strings exactly; only "ELBG" enables the enhanced
		// algorithm, so renaming an entry changes behaviour.
		algComboBox.setModel( new DefaultComboBoxModel<String>( new String[]{ "LBG", "ELBG" } ) );
		jPanel10.add( algComboBox );

		jLabel7.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel7.setText( "CodebookSize" );
		jPanel10.add( jLabel7 );

		// Default codebook size, parsed as an int when training starts.
		cbksizeTextField.setText( "16" );
		cbksizeTextField.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cbksizeTextFieldActionPerformed( evt );
			}
		}
		);

		jPanel10.add( cbksizeTextField );

		jLabel8.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel8.setText( "Delta" );
		jPanel10.add( jLabel8 );

		// Parsed with Double.parseDouble, so "1E-10" becomes 1.0E-10.
		deltaTextField.setText( "1E-10" );
		jPanel10.add( deltaTextField );

		jLabel9.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel9.setText( "Incremental" );
		jPanel10.add( jLabel9 );

		// trainClusters enables incremental training only for the exact string "yes".
		incrementalComboBox.setModel( new DefaultComboBoxModel<String>(new String[] { "yes", "no"  } ) );
		jPanel10.add( incrementalComboBox );

		jLabel10.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel10.setText( "Max Iter" );
		jPanel10.add( jLabel10 );

		// Default iteration limit, parsed as an int when training starts.
		maxiterTextField.setText( "100" );
		jPanel10.add( maxiterTextField );

		jPanel7.add( jPanel10 );

		jPanel14.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		jPanel14.setLayout( new GridLayout( 0, 1, 0, 10 ) );

		trainButton.setIcon( new ImageIcon( getClass().getResource( "/edu/talnotec/sautrela/app/demo/images/train.gif" ) ) );
		trainButton.setText( "Train Codebook" );
		trainButton.setHorizontalAlignment( SwingConstants.LEFT );
		trainButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				trainButtonActionPerformed( evt );
			}
		}
		);

		jPanel14.add( trainButton );

		retrainButton.setIcon( new ImageIcon( getClass().getResource( "/edu/talnotec/sautrela/app/demo/images/train.gif" ) ) );
		retrainButton.setText( "Re-Train Codebook" );
		retrainButton.setHorizontalAlignment( SwingConstants.LEFT );
		retrainButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent evt )
			{
				retrainButtonActionPerformed( evt );
			}
		}
		);

		jPanel14.add( retrainButton );

		jPanel7.add( jPanel14 );

		jPanel1.add( jPanel7, java.awt.BorderLayout.NORTH );

		jPanel2.add( jPanel1, java.awt.BorderLayout.EAST );

		jPanel6.add( jPanel2, java.awt.BorderLayout.CENTER );

		getContentPane().add( jPanel6, java.awt.BorderLayout.CENTER );

		jPanel8.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		// A single space keeps the status row at its text height while nothing is shown.
		jLabel4.setText( " " );
		jPanel8.add( jLabel4 );

		getContentPane().add( jPanel8, java.awt.BorderLayout.SOUTH );

		jMenu1.setText( "File" );

		exitMenuItem.setText( "Exit" );
		exitMenuItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				exit( evt );
			}

		}
		);
		jMenu1.add( exitMenuItem );

		jMenuBar1.add( jMenu1 );

		jMenu2.setText( "Data" );

		addFromFileMenuItem.setText( "Add from File" );
		addFromFileMenuItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addFromFileMenuItemActionPerformed( evt );
			}
		}
		);

		jMenu2.add( addFromFileMenuItem );

		addFromURLMenuItem.setText( "Add from URL" );
		addFromURLMenuItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addFromURLMenuItemActionPerformed( evt );
			}
		}
		);

		jMenu2.add( addFromURLMenuItem );

		jMenuBar1.add( jMenu2 );

		setJMenuBar( jMenuBar1 );



		pack();
		setLocationRelativeTo( null );
	}//GEN-END:initComponents

	/**
	 * Skips the reset done by Train, so the trainer starts from whatever codebook the previous run
	 * left in tempCdbkFile.
	 */
	private void retrainButtonActionPerformed( ActionEvent evt )//GEN-FIRST:event_retrainButtonActionPerformed
	{//GEN-HEADEREND:event_retrainButtonActionPerformed
		trainClusters();
	}//GEN-LAST:event_retrainButtonActionPerformed

	private void addFromURLButtonActionPerformed( ActionEvent evt )//GEN-FIRST:event_addFromURLButtonActionPerformed
	{//GEN-HEADEREND:event_addFromURLButtonActionPerformed
		GUI.getAndAddValidURL( urlList, seqFilter );
	}//GEN-LAST:event_addFromURLButtonActionPerformed

	private void addFromFileButtonActionPerformed( ActionEvent evt )//GEN-FIRST:event_addFromFileButtonActionPerformed
	{//GEN-HEADEREND:event_addFromFileButtonActionPerformed
		// Lets the user pick a local file under seqFilter and add it to urlList.
		GUI.chooseAndAddValidURL( urlList, seqFilter );
	}//GEN-LAST:event_addFromFileButtonActionPerformed

	private void addFromURLButtonMouseExited( MouseEvent evt )//GEN-FIRST:event_addFromURLButtonMouseExited
	{//GEN-HEADEREND:event_addFromURLButtonMouseExited
		// Hides the border again when the pointer leaves, ending the rollover effect.
		addFromURLButton.setBorderPainted( false );
	}//GEN-LAST:event_addFromURLButtonMouseExited

	private void addFromURLButtonMouseEntered( MouseEvent evt )//GEN-FIRST:event_addFromURLButtonMouseEntered
	{//GEN-HEADEREND:event_addFromURLButtonMouseEntered
		addFromURLButton.setBorderPainted( true );
	}//GEN-LAST:event_addFromURLButtonMouseEntered

	private void addFromFileButtonMouseExited( MouseEvent evt )//GEN-FIRST:event_addFromFileButtonMouseExited
	{//GEN-HEADEREND:event_addFromFileButtonMouseExited
		addFromFileButton.setBorderPainted( false );
	}//GEN-LAST:event_addFromFileButtonMouseExited

	private void addFromFileButtonMouseEntered( MouseEvent evt )//GEN-FIRST:event_addFromFileButtonMouseEntered
	{//GEN-HEADEREND:event_addFromFileButtonMouseEntered
		addFromFileButton.setBorderPainted( true );
	}//GEN-LAST:event_addFromFileButtonMouseEntered

	private void addFromURLMenuItemActionPerformed( ActionEvent evt )//GEN-FIRST:event_addFromURLMenuItemActionPerformed
	{//GEN-HEADEREND:event_addFromURLMenuItemActionPerformed
		GUI.getAndAddValidURL( urlList, seqFilter );
	}//GEN-LAST:event_addFromURLMenuItemActionPerformed

	private void addFromFileMenuItemActionPerformed( ActionEvent evt )//GEN-FIRST:event_addFromFileMenuItemActionPerformed
	{//GEN-HEADEREND:event_addFromFileMenuItemActionPerformed
		GUI.chooseAndAddValidURL( urlList, seqFilter );
	}//GEN-LAST:event_addFromFileMenuItemActionPerformed

	/**
	 * Disposal is queued with invokeLater rather than done at once, so it runs after the current
	 * event finishes, even when this method is called from inside the constructor.
	 */
	private void exit( ActionEvent evt )//GEN-FIRST:event_exit
	{//GEN-HEADEREND:event_exit
		EventQueue.invokeLater( new Runnable()
								{
									public void run()
									{
										dispose();
									}
								}
							  );
	}//GEN-LAST:event_exit

	/**
	 * Overwrites the temp codebook with a new ClusterSet before training, so this run starts from
	 * that fresh codebook and not from the result of the previous run.
	 */
	private void trainButtonActionPerformed( ActionEvent evt )//GEN-FIRST:event_trainButtonActionPerformed
	{//GEN-HEADEREND:event_trainButtonActionPerformed
		try
		{
			new ClusterSet().dumpCodebook( tempCdbkFile, true );
		}catch( DataProcessorException ex )
		{
			GUI.exceptionErrorMessage( ex );
			exit( null );
		}
		trainClusters();
	}//GEN-LAST:event_trainButtonActionPerformed

	private void cbksizeTextFieldActionPerformed( ActionEvent evt )//GEN-FIRST:event_cbksizeTextFieldActionPerformed
	{//GEN-HEADEREND:event_cbksizeTextFieldActionPerformed
	}//GEN-LAST:event_cbksizeTextFieldActionPerformed

	/**
	 * Reads the four parameters first. Any one that fails to parse shows an error and returns
	 * before any pipeline is built, so the previous plot stays on screen. With the defaults, the
	 * size is 16, delta is 1.0E-10, incremental is on and the limit is 100 iterations.
	 */
	private void trainClusters()
	{
		// Example: with "LBG" selected, compareTo is non-zero and elbg is false; only "ELBG" gives
		// true.
		boolean elbg = ((String)algComboBox.getModel().getSelectedItem()).compareTo( "ELBG" ) == 0;

		int cbksize;
		try
		{
			cbksize = Integer.parseInt( cbksizeTextField.getText() );
		} catch( NumberFormatException e )
		{
			GUI.errorMessage("NumberFormatException", "Codebook Size must contain an integer value");
			return;
		}

		double delta;
		try
		{
			delta = Double.parseDouble( deltaTextField.getText() );
		} catch( NumberFormatException e )
		{
			GUI.errorMessage("NumberFormatException", "Delta must contain a double value");
			return;
		}

		boolean incr = ((String)incrementalComboBox.getModel().getSelectedItem()).compareTo( "yes" ) == 0;

		int maxiter;
		try
		{
			maxiter = Integer.parseInt( maxiterTextField.getText() );
		} catch( NumberFormatException e )
		{
			GUI.errorMessage("NumberFormatException", "Max Iter must contain an integer value");
			return;
		}

		try
		{

			// Create components

			StreamReader sr = new StreamReader();
			// Trains on whichever sequence is currently selected in the combo, read as a text
			// stream.
			sr.setStreamURL( (URL)urlList.getSelectedItem() );
			sr.setBinaryStream( false );

			CodebookTrainer ct = new CodebookTrainer();
			ct.setCdbkSize( cbksize );
			ct.setIncremental( incr );
			ct.setDelta( delta );
			ct.setMaxIter( maxiter );
			ct.setEnhancedLBG( elbg );
			// The initial and final codebooks are the same file, so each run reads what the last
			// run wrote. The file-to-URL conversion is the source of the MalformedURLException
			// handled below.
			ct.setInitCdbk( tempCdbkFile.toURI().toURL() );
			ct.setFinalCdbk( tempCdbkFile );
			ct.setBinaryCdbk( true );

			DataPlotter dp = new DataPlotter();
			dp.setWidth( 600 );
			dp.setHeight( 600 );
			// Only components 0 and 1 of each vector are plotted, so data with more dimensions is
			// shown as a projection onto its first two axes.
			dp.setXdataIndex( 0 );
			dp.setYdataIndex( 1 );
			dp.setStyle( DataPlotter.Style.DOT );
			dp.setDiams( new int[]{ 2, 10 } );

			// Clears the previous plot before the new plotter attaches itself to the panel.
			imagePanel.removeAll();
			dp.setContainer( imagePanel );


			// Start and execute

			Engine engine = new Engine();
			// Processors are added in stream order, each with its own buffer. The plotter is last
			// and gets Buffer.NullBuffer, because nothing reads its output.
			engine.add( sr, new Buffer() );
			engine.add( ct, new Buffer() );
			engine.add( dp, Buffer.NullBuffer );
			engine.start();
			// Waits on the calling event thread until the pipeline has finished, so the pack below
			// sizes the window to the finished plot.
			engine.join();

			// Finish

			pack();

		} catch( InterruptedException e )
		{
			GUI.errorMessage( "InterruptedException", e.getMessage() );
		} catch( MalformedURLException e )
		{
			// Names the temp file in the error title, because the only source of this exception
			// here is converting that file's path to a URL.
			GUI.errorMessage( "Exception while converting " + tempCdbkFile.getAbsolutePath() + " to URL", e.getMessage() );
		}

	}

	/**
	 * Runs on every selection change. It builds the same reader and plotter as trainClusters but
	 * without a trainer, so it only shows the raw sequence.
	 */
	private void updateInfo()
	{
		try
		{
			Engine engine = new Engine();
			StreamReader sr = new StreamReader();
			sr.setStreamURL( (URL)urlList.getSelectedItem() );
			sr.setBinaryStream( false );
			// The reader gets a real buffer because the plotter added below consumes its output.
			engine.add( sr, new Buffer() );

			DataPlotter dp = new DataPlotter();
			dp.setWidth( 600 );
			dp.setHeight( 600 );
			dp.setXdataIndex( 0 );
			dp.setYdataIndex( 1 );
			dp.setStyle( DataPlotter.Style.DOT );
			dp.setDiams( new int[]{ 2, 10 } );

			imagePanel.removeAll();
			dp.setContainer( imagePanel );
			engine.add( dp, Buffer.NullBuffer );

			engine.start();
			engine.join();

			// Resizes the window to fit the new plot, which the plotter drew into imagePanel
			// during the joined run.
			pack();

			// Drops any held codebook, since it belonged to the previously shown sequence.
			if( codebook != null )
				codebook = null;

		} catch( InterruptedException e )
		{
			GUI.errorMessage("InterruptedException", e.getMessage());
		}
	}


	/**
	* @param args the command line arguments
	*/
	public static void main( String args[] )
	{
		// The frame is built and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater( new Runnable()
								{
									public void run(){
										new VQDemo().setVisible( true );
									}
								}
							  );
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton addFromFileButton;
	private JMenuItem addFromFileMenuItem;
	private JButton addFromURLButton;
	private JMenuItem addFromURLMenuItem;
	private JComboBox<String> algComboBox;
	private JTextField cbksizeTextField;
	private JLabel dimLabel;
	private JPanel dimPanel;
	private JMenuItem exitMenuItem;
	private JPanel imagePanel;
	private JTextField deltaTextField;
	private JComboBox<String> incrementalComboBox;
	private JTextField maxiterTextField;
	private JComboBox<URL> jComboBox1;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JMenu jMenu1;
	private JMenu jMenu2;
	private JMenuBar jMenuBar1;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel14;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JLabel nameLabel;
	private JPanel namePanel;
	private JButton retrainButton;
	private JLabel sizeLabel;
	private JPanel sizePanel;
	private JButton trainButton;
	// End of variables declaration//GEN-END:variables

}
