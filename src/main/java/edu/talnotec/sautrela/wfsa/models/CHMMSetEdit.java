/*
 * Command-line tool that loads a set of automata from the URL given as its only positional
 * argument, rejects it unless every member is a CHMM, and edits the models. With -n the set is
 * first replaced by renamed clones of the loaded models. Each model is then resized to the -g
 * Gaussian count and given any training flags that were passed, and the edited set is written out
 * as XML.
 */
package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.util.GetOpt;
import edu.talnotec.sautrela.util.SyntaxError;
import edu.talnotec.sautrela.util.XML;
import edu.talnotec.sautrela.wfsa.WFSA;
import edu.talnotec.sautrela.wfsa.WFSASet;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CHMMSetEdit {
	private CHMMSetEdit() { }

	public static String getManPage() {
		return new ManPage(CHMMSetEdit.class,
		                   "resize/edit a WFSASet of Continouous Hidden Markov Models (CHMM)",
				   "[-sSmMtTvVwW] [-n nameList] [-g gNum] URL",
				   "-s", "Turn off high weigth Gaussian spliting and discard orphans.",
				   "-S", "Turn on high weigth Gaussian spliting and discard orphans.",
				   "-m", "Turn off means training.",
				   "-m", "Turn off training of means.",
				   "-M", "Turn on training of means.",
				   "-t", "Turn off training of transitions.",
				   "-T", "Turn on training of transitions.",
				   "-v", "Turn off training of variances.",
				   "-V", "Turn on training of variances.",
				   "-w", "Turn off training of weights.",
				   "-W", "Turn on training of weights.",
				   "-n nameList", "Comma separated list of names for new CHMMs",
				   "-g gNum", "Number of Gaussians",
				   "URL", "Locator of an existing WFSASet of CHMMs").toString();
	}
	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		GetOpt g = new GetOpt(args,"sSmMtTvVwWn:g:");
		// A null Boolean means the option was not given, so the model keeps its loaded setting;
		// the lowercase/uppercase option pairs switch it off or on, and the last one given wins.
		Boolean trainTrans = null;
		Boolean trainWeight = null;
		Boolean trainMean = null;
		Boolean trainVar = null;
		Boolean splitIfOrphan = null;
		int c;
		String[] names = null;
		// Without -g this stays 0, and 0 is still passed to every resize call.
		int gNum = 0;
		try {
			while((c = g.getOpt()) != -1)
				switch(c) {
				case 's': splitIfOrphan = false; break;
				case 'S': splitIfOrphan = true; break;
				case 'm': trainMean = false; break;
				case 'M': trainMean = true; break;
				case 't': trainTrans = false; break;
				case 'T': trainTrans = true; break;
				case 'v': trainVar = false; break;
				case 'V': trainVar = true; break;
				case 'w': trainWeight = false; break;
				case 'W': trainWeight = true; break;
				case 'g': gNum = Integer.parseInt(g.getOptArg()); break;
				case 'n': names = g.getOptArg().split(","); break;
				}
			args = g.getArgs(1);
		}
		catch(NumberFormatException ex) { throw new SyntaxError("Wrong number format \""+g.getOptArg()+"\""); }
		WFSASet set = new WFSASet(new InputSource(args[0]));
		// The whole set is checked before anything is edited, so one non-CHMM member aborts with
		// no output.
		for(WFSA wfsa : set) if(!(wfsa instanceof CHMM))
			throw new UnsupportedOperationException("Wfsa \""+wfsa.getName()+"\" is not an instance of CHMM.");
		//split names
		if(names != null) {
			WFSASet set2 = new WFSASet();
			// The new set keeps the loaded set's name, and the loaded models themselves are
			// dropped.
			set2.setName(set.getName());
			//copy orig. WFSA cyclicaly into the new WFSASet
			CHMM[] v = set.toArray(new CHMM[0]);
			for(int i=0; i < names.length; i++) {
				// Sources are reused cyclically: with models A,B and -n x,y,z, x and z are clones
				// of A and y is a clone of B.
				CHMM hmm = v[i % v.length].clone();
				hmm.setName(names[i]);
				set2.add(hmm);
			}
			set = set2;
		}
		for(WFSA wfsa : set) {
			CHMM hmm = (CHMM)wfsa;
			hmm.resize(gNum,0);
			if(trainTrans != null) hmm.setTrainTrans(trainTrans);
			if(trainWeight != null) hmm.setTrainWeight(trainWeight);
			if(trainMean != null) hmm.setTrainMean(trainMean);
			if(trainVar != null) hmm.setTrainVar(trainVar);
			if(splitIfOrphan != null) hmm.setSplitIfOrphan(splitIfOrphan);
		}
		XML.write(set.toXML());
	}
}
