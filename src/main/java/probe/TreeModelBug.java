/*
 * Loads a weighted finite-state automaton from an XML tree file and inspects it. main decodes a
 * fixed character string into a path and prints the names of its named transitions. main2 lists
 * the transitions that leave the initial state on symbol a, then those that leave the fourth one's
 * destination on SIL.
 */
package probe;

import edu.talnotec.sautrela.wfsa.Alphabet;
import edu.talnotec.sautrela.wfsa.Decoder;
import edu.talnotec.sautrela.wfsa.NdWFSA;
import edu.talnotec.sautrela.wfsa.Path;
import edu.talnotec.sautrela.wfsa.State;
import edu.talnotec.sautrela.wfsa.Symbol;
import edu.talnotec.sautrela.wfsa.Transition;
import edu.talnotec.sautrela.wfsa.Util;
import edu.talnotec.sautrela.wfsa.WFSA;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TreeModelBug {

  public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
    String fileName = "G:/Bugtrela/3gram.tree";

    // create
    WFSA<State,Symbol,Transition<State, Symbol>> m = Util.newWFSAInstance(new InputSource(fileName));

    // The string is split into one-character names, and each name is mapped to a symbol of the
    // automaton.
    List<Symbol> Y = Util.getSymbolListFromNames(
                         m, Arrays.asList("mediadozenademusikosuniformadoslomismokeloskamarerosagrupabansesobreunatarimaal@ededordeunpianodekola".split("")));

    Path<State,Transition<State, Symbol>> path = Decoder.getPath(m, Y, -1, 0, 0, 4);

    for (Transition t: path) {
        if (t.getName() != null) 
            System.out.println(t.getName());
    }
  }

  public static void main2(String[] args) throws ParserConfigurationException, SAXException, IOException {
    String fileName = "G:/Bugtrela/3gram.tree";

    // create
    NdWFSA<State,Symbol,Transition<State, Symbol>> m = (NdWFSA<State,Symbol,Transition<State, Symbol>>) Util.newWFSAInstance(new InputSource(fileName));

    Alphabet A = m.getAlphabet();

    for (Transition t: m.getTrans(m.getIniState(), A.valueOf("a")))
	  System.out.println(t);
    System.out.println("--------------");

    // Index 3 needs at least four transitions on a from the initial state; with fewer, an
    // ArrayIndexOutOfBoundsException is thrown.
    State s = m.getTrans(m.getIniState(), A.valueOf("a"))[3].getDestination();
    for (Transition t: m.getTrans(s, A.valueOf("SIL"))) {
	  System.out.println(t);
	  System.out.println("");
    }
  }
}
