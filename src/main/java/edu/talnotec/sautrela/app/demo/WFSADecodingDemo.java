package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.SimpleFileFilter;
import edu.talnotec.sautrela.wfsa.Decoder;
import edu.talnotec.sautrela.wfsa.Path;
import edu.talnotec.sautrela.wfsa.State;
import edu.talnotec.sautrela.wfsa.Symbol;
import edu.talnotec.sautrela.wfsa.Transition;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.xml.sax.InputSource;

/**
 *	This class implements a WFSA decoding demo: a WFSA (an example or a model file) generates a
 *	random symbol list, or decodes a symbol list, one symbol a line, into its best path.
 */

public class WFSADecodingDemo extends JFrame
{

	/** The example models, resources of the data folder: a DHMM, a KTLSS and a CHMM, and two more to train. */
	static final String[] EXAMPLES = { "dhmm.xml", "ktlss.xml", "chmm.xml", "dhmm-uniform.xml", "chmm-shifted.xml" };

	static final SimpleFileFilter WFSA_FILTER = new SimpleFileFilter( "WFSA Files (*.xml)", new String[]{"xml"} );

	private DefaultComboBoxModel<URL> urlList = null;

	private WFSA<?,?,?> model = null;

	/** Creates new form WFSADecodingDemo */

	public WFSADecodingDemo()
	{
		GUI.setSystemLookAndFeel();

		urlList = new DefaultComboBoxModel<URL>();
		// A selection change (contentsChanged) loads the selected model.
		urlList.addListDataListener( new ListDataListener()
		{
			@Override
			public void intervalAdded( ListDataEvent e ){}

			@Override
			public void intervalRemoved( ListDataEvent e ){}

			@Override
			public void contentsChanged( ListDataEvent e )
			{
				loadModel();
			}
		}
		);

		// Before the examples are added, since adding the first one selects it and loads it into modelTextArea.
		initComponents();
		addExamples( urlList );
	}

	/**
	 * Adds the URLs of the example models to a list.
	 */
	static void addExamples( DefaultComboBoxModel<URL> list )
	{
		for( String name : EXAMPLES )
			list.addElement( WFSADecodingDemo.class.getResource( "/edu/talnotec/sautrela/app/demo/data/" + name ) );
	}

	/**
	 * Generates a random symbol list: the symbols of random transitions from the initial state
	 * until one ends.
	 * @return the names of the symbols.
	 */
	static <S extends State, Y extends Symbol, T extends Transition<S,Y>> List<String> getRandomSymbolNames( WFSA<S,Y,T> m )
	{
		List<String> names = new ArrayList<String>();
		S s = m.getIniState();
		for( T t; (t = m.getRandomTrans( s )) != null; s = t.getDestination() )
			names.add( t.getSymbol().getName() );
		return names;
	}

	/**
	 * Decodes a symbol list by a full Viterbi search.
	 * @return the best path, a transition a line, and its log-probability.
	 * @exception IllegalArgumentException if the list is empty, has a symbol unknown to the model or
	 *            cannot be produced by it.
	 */
	static <S extends State, Y extends Symbol, T extends Transition<S,Y>> String decode( WFSA<S,Y,T> m, List<String> names )
	{
		if( names.isEmpty() )
			throw new IllegalArgumentException( "The symbol list is empty" );
		Path<S,T> path = Decoder.getPath( m, Util.getSymbolListFromNames( m, names ), -1, 0, 0, 4 );
		if( path == null )
			throw new IllegalArgumentException( "WFSA \"" + m.getName() + "\" cannot produce the symbol list" );
		StringBuilder sb = new StringBuilder();
		for( T t : path )
			sb.append( t.getSource().getName() + " -> " + t.getDestination().getName() + " : " + t.getSymbol().getName() + "\n" );
		return sb.append( "\nlogProb: " + path.getLogProb() + "\n" ).toString();
	}

	private void initComponents()
	{
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		modelComboBox = new JComboBox<URL>();
		openButton = new JButton();
		jPanel2 = new JPanel();
		modelTextArea = new JTextArea( 20, 40 );
		symbolTextArea = new JTextArea( 20, 25 );
		pathTextArea = new JTextArea( 20, 40 );
		jPanel3 = new JPanel();
		randomButton = new JButton();
		decodeButton = new JButton();

		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		setTitle( "Sautrela  -  WFSA Decoding Demo" );
		jPanel1.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		jLabel1.setText( "WFSA" );
		jPanel1.add( jLabel1 );

		modelComboBox.setModel( urlList );
		jPanel1.add( modelComboBox );

		openButton.setText( "Open Model File" );
		openButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				GUI.chooseAndAddValidURL( urlList, WFSA_FILTER );
			}
		}
		);
		jPanel1.add( openButton );

		getContentPane().add( jPanel1, BorderLayout.NORTH );

		jPanel2.setLayout( new GridLayout( 1, 3, 5, 0 ) );
		modelTextArea.setEditable( false );
		jPanel2.add( titledScrollPane( "Model", modelTextArea ) );
		jPanel2.add( titledScrollPane( "Symbol List (one symbol a line)", symbolTextArea ) );
		pathTextArea.setEditable( false );
		jPanel2.add( titledScrollPane( "Decoded Path (from -> to : symbol)", pathTextArea ) );

		getContentPane().add( jPanel2, BorderLayout.CENTER );

		randomButton.setText( "Random Symbol List" );
		randomButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				randomButtonActionPerformed( evt );
			}
		}
		);
		jPanel3.add( randomButton );

		decodeButton.setText( "Decode" );
		decodeButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				decodeButtonActionPerformed( evt );
			}
		}
		);
		jPanel3.add( decodeButton );

		getContentPane().add( jPanel3, BorderLayout.SOUTH );

		// pack comes first so the centering uses the final window size.
		pack();
		setLocationRelativeTo( null );
	}

	/**
	 * A scroll pane holding a text area, with a titled border.
	 */
	static JScrollPane titledScrollPane( String title, JTextArea textArea )
	{
		JScrollPane scrollPane = new JScrollPane( textArea );
		scrollPane.setBorder( BorderFactory.createTitledBorder( title ) );
		return scrollPane;
	}

	private void loadModel()
	{
		model = null;
		modelTextArea.setText( "" );
		pathTextArea.setText( "" );
		try
		{
			model = Util.newWFSAInstance( new InputSource( urlList.getSelectedItem().toString() ) );
			modelTextArea.setText( model.toXML() );
			modelTextArea.setCaretPosition( 0 );
		}catch( Exception e )
		{
			GUI.exceptionErrorMessage( e );
		}
	}

	private void randomButtonActionPerformed( ActionEvent evt )
	{
		if( model == null )
			return;
		symbolTextArea.setText( String.join( "\n", getRandomSymbolNames( model ) ) );
		pathTextArea.setText( "" );
	}

	private void decodeButtonActionPerformed( ActionEvent evt )
	{
		if( model == null )
			return;
		List<String> names = new ArrayList<String>();
		for( String line : symbolTextArea.getText().split( "\n" ) )
			if( !line.trim().isEmpty() )
				names.add( line.trim() );
		pathTextArea.setText( "" );
		try
		{
			pathTextArea.setText( decode( model, names ) );
			pathTextArea.setCaretPosition( 0 );
		}catch( IllegalArgumentException e )
		{
			// Also a NumberFormatException, of a CHMM vector that is not numbers.
			GUI.errorMessage( "Wrong Symbol List", e.getMessage() );
		}
	}


	/**
	* @param args the command line arguments
	*/
	public static void main( String args[] )
	{
		EventQueue.invokeLater( new Runnable()
								{
									public void run(){
										new WFSADecodingDemo().setVisible( true );
									}
								}
							  );
	}

	private JButton decodeButton;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JComboBox<URL> modelComboBox;
	private JTextArea modelTextArea;
	private JButton openButton;
	private JTextArea pathTextArea;
	private JButton randomButton;
	private JTextArea symbolTextArea;

}
