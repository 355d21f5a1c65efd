/*
 * A hash set of symbols that also keeps a name-to-symbol map so valueOf can look a symbol up by
 * name. add, remove and clear update the map only when the set itself changes.
 */
package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.wfsa.Alphabet;
import edu.talnotec.sautrela.wfsa.Symbol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DefaultAlphabet<Y extends Symbol> extends HashSet<Y> implements Alphabet<Y> {
	private Map<String,Y> nameMap = null;
	public DefaultAlphabet() { nameMap = new HashMap<String,Y>(); }
	@Override
	public boolean add(Y o) { if(super.add(o)) { nameMap.put(o.getName(),o); return true; } return false; }
	@Override
	public boolean remove(Object o) { if(super.remove(o)) { if(o instanceof Symbol) nameMap.remove(((Symbol)o).getName()); return true; } return false; }
	@Override
	public void clear() { super.clear(); nameMap.clear(); }
	@Override
	public Y valueOf(String name) { return nameMap.get(name); }
}
