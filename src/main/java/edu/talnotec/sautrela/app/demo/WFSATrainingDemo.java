/*
 * Lets the user pick a source WFSA and a WFSA to train, either from the example models or from
 * opened files. The source generates a chosen number of random symbol lists, and the second model
 * is trained on them for a chosen number of iterations by the selected Trainer method. Each press
 * of Train reparses both models from their URLs, so every run starts from the files. The
 * log-probability of each iteration and the trained model's XML then fill the two text areas.
 * WFSADecodingDemo supplies the example list, the file filter, the titled scroll panes and the
 * sampling of symbol lists.
 */
package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.wfsa.Trainer;
import edu.talnotec.sautrela.wfsa.Util;
import edu.talnotec.sautrela.wfsa.WFSA;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.xml.sax.InputSource;

/**
 *	This class implements a WFSA training demo: a source WFSA generates random symbol lists that
 *	train another WFSA, by Viterbi or forward-backward.
 */

public class WFSATrainingDemo extends JFrame
{

	/**
	 * The source and target combo box models are separate, so opening a file adds it to only one
	 * of the lists.
	 */
	private DefaultComboBoxModel<URL> sourceList = null;

	private DefaultComboBoxModel<URL> targetList = null;

	/** Creates new form WFSATrainingDemo */

	public WFSATrainingDemo()
	{
		GUI.setSystemLookAndFeel();

		sourceList = new DefaultComboBoxModel<URL>();
		// Adding to an empty DefaultComboBoxModel selects the first element, so the first example
		// becomes the default source.
		WFSADecodingDemo.addExamples( sourceList );
		targetList = new DefaultComboBoxModel<URL>();
		WFSADecodingDemo.addExamples( targetList );
		// The uniform DHMM, to be trained on the lists of the example DHMM.
		targetList.setSelectedItem( targetList.getElementAt( 3 ) );

		// initComponents runs after the lists exist, because it installs them as the combo box
		// models.
		initComponents();
	}

	/**
	 * Generates random symbol lists with a source WFSA and trains a WFSA on them.
	 * @return the training log-probability of each iteration.
	 */
	static double[] train( WFSA<?,?,?> source, WFSA<?,?,?> target, Trainer.Method method, int lists, int iterations )
	{
		// Each list is a separate random walk of the source from its initial state; lists = 0
		// gives no data, and a negative count throws an IllegalArgumentException from the capacity
		// argument, which the Train handler catches.
		List<List<String>> data = new ArrayList<List<String>>( lists );
		for( int i = 0; i < lists; i++ )
			data.add( WFSADecodingDemo.getRandomSymbolNames( source ) );
		// The Train handler shows target's XML after this call as the trained model, so training
		// acts on the target object it was given.
		return Trainer.train( target, data, method, iterations );
	}

	private void initComponents()
	{
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jPanel2 = new JPanel();
		sourceComboBox = new JComboBox<URL>();
		openSourceButton = new JButton();
		jLabel2 = new JLabel();
		jPanel3 = new JPanel();
		targetComboBox = new JComboBox<URL>();
		openTargetButton = new JButton();
		jLabel3 = new JLabel();
		methodComboBox = new JComboBox<Trainer.Method>();
		jLabel4 = new JLabel();
		listsTextField = new JTextField();
		jLabel5 = new JLabel();
		iterationsTextField = new JTextField();
		jPanel4 = new JPanel();
		logProbTextArea = new JTextArea( 20, 25 );
		modelTextArea = new JTextArea( 20, 60 );
		jPanel5 = new JPanel();
		trainButton = new JButton();

		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		setTitle( "Sautrela  -  WFSA Training Demo" );

		// The parameters panel is a two-column grid, so each right-aligned label sits beside its
		// field or combo box.
		jPanel1.setBorder( BorderFactory.createTitledBorder( "Training Parameters" ) );
		// Zero rows with two columns: labels and their fields are added in alternating pairs.
		jPanel1.setLayout( new GridLayout( 0, 2, 5, 5 ) );

		jLabel1.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel1.setText( "Source WFSA" );
		jPanel1.add( jLabel1 );

		// A left-aligned FlowLayout with zero gaps keeps the combo box and its Open button
		// together in one grid cell.
		jPanel2.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		sourceComboBox.setModel( sourceList );
		jPanel2.add( sourceComboBox );
		openSourceButton.setText( "Open" );
		openSourceButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				GUI.chooseAndAddValidURL( sourceList, WFSADecodingDemo.WFSA_FILTER );
			}
		}
		);
		jPanel2.add( openSourceButton );
		jPanel1.add( jPanel2 );

		jLabel2.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel2.setText( "WFSA to Train" );
		jPanel1.add( jLabel2 );

		jPanel3.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		targetComboBox.setModel( targetList );
		jPanel3.add( targetComboBox );
		openTargetButton.setText( "Open" );
		openTargetButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				GUI.chooseAndAddValidURL( targetList, WFSADecodingDemo.WFSA_FILTER );
			}
		}
		);
		jPanel3.add( openTargetButton );
		jPanel1.add( jPanel3 );

		jLabel3.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel3.setText( "Method" );
		jPanel1.add( jLabel3 );

		// The choices are every Trainer.Method constant in declaration order, and the array
		// constructor selects the first one.
		methodComboBox.setModel( new DefaultComboBoxModel<Trainer.Method>( Trainer.Method.values() ) );
		jPanel1.add( methodComboBox );

		jLabel4.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel4.setText( "Symbol Lists" );
		jPanel1.add( jLabel4 );

		// The defaults are 100 lists and 5 iterations; both fields are parsed only when Train is
		// pressed.
		listsTextField.setText( "100" );
		jPanel1.add( listsTextField );

		jLabel5.setHorizontalAlignment( SwingConstants.RIGHT );
		jLabel5.setText( "Iterations" );
		jPanel1.add( jLabel5 );

		iterationsTextField.setText( "5" );
		jPanel1.add( iterationsTextField );

		getContentPane().add( jPanel1, BorderLayout.NORTH );

		// In BorderLayout the log-probability area in WEST keeps its preferred width, and the
		// model area in CENTER takes the remaining space.
		jPanel4.setLayout( new BorderLayout( 5, 0 ) );
		logProbTextArea.setEditable( false );
		jPanel4.add( WFSADecodingDemo.titledScrollPane( "Log-Probability of each Iteration", logProbTextArea ), BorderLayout.WEST );
		modelTextArea.setEditable( false );
		jPanel4.add( WFSADecodingDemo.titledScrollPane( "Trained WFSA", modelTextArea ), BorderLayout.CENTER );

		getContentPane().add( jPanel4, BorderLayout.CENTER );

		trainButton.setText( "Train" );
		trainButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				trainButtonActionPerformed( evt );
			}
		}
		);
		jPanel5.add( trainButton );

		getContentPane().add( jPanel5, BorderLayout.SOUTH );

		// pack comes first so the centering uses the final window size.
		pack();
		setLocationRelativeTo( null );
	}

	private void trainButtonActionPerformed( ActionEvent evt )
	{
		int lists;
		try
		{
			// parseInt accepts a leading sign, so a negative count passes this check and fails
			// later inside train.
			lists = Integer.parseInt( listsTextField.getText() );
		} catch( NumberFormatException e )
		{
			GUI.errorMessage( "NumberFormatException", "Symbol Lists must contain an integer value" );
			return;
		}

		int iterations;
		try
		{
			iterations = Integer.parseInt( iterationsTextField.getText() );
		} catch( NumberFormatException e )
		{
			GUI.errorMessage( "NumberFormatException", "Iterations must contain an integer value" );
			return;
		}

		// Both areas are cleared before training, so a failed run leaves them empty instead of
		// showing an earlier result.
		logProbTextArea.setText( "" );
		modelTextArea.setText( "" );
		try
		{
			// Both are loaded afresh, so the source is never one that an earlier run trained.
			WFSA<?,?,?> source = Util.newWFSAInstance( new InputSource( sourceList.getSelectedItem().toString() ) );
			// The selected items are URLs, and their string forms serve as system ids for the
			// parser.
			WFSA<?,?,?> target = Util.newWFSAInstance( new InputSource( targetList.getSelectedItem().toString() ) );
			// The cast holds because the method combo box model holds only Trainer.Method values.
			double[] logProbs = train( source, target, (Trainer.Method)methodComboBox.getSelectedItem(), lists, iterations );
			StringBuilder sb = new StringBuilder();
			// Numbers each value by its one-based position, so the first log-probability appears
			// as "1: " followed by the value.
			for( int i = 0; i < logProbs.length; i++ )
				sb.append( (i+1) + ": " + logProbs[i] + "\n" );
			logProbTextArea.setText( sb.toString() );
			// target is the object that train updated, so this XML is the trained model.
			modelTextArea.setText( target.toXML() );
			// Moving the caret to 0 scrolls the model text back to its start.
			modelTextArea.setCaretPosition( 0 );
		}catch( Exception e )
		{
			// Also a symbol of the source that the WFSA to train does not know.
			GUI.exceptionErrorMessage( e );
		}
	}


	/**
	* @param args the command line arguments
	*/
	public static void main( String args[] )
	{
		// The window is built and shown on the event dispatch thread, where Swing components must
		// be created.
		EventQueue.invokeLater( new Runnable()
								{
									public void run(){
										new WFSATrainingDemo().setVisible( true );
									}
								}
							  );
	}

	/**
	 * The components below are created in initComponents and stay null until the constructor has
	 * called it.
	 */
	private JTextField iterationsTextField;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JTextField listsTextField;
	private JTextArea logProbTextArea;
	private JComboBox<Trainer.Method> methodComboBox;
	private JTextArea modelTextArea;
	private JButton openSourceButton;
	private JButton openTargetButton;
	private JComboBox<URL> sourceComboBox;
	private JComboBox<URL> targetComboBox;
	private JButton trainButton;

}
