package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.wfsa.Alphabet;
import edu.talnotec.sautrela.wfsa.Symbol;

import java.util.Iterator;

/**
 * An infinite alphabet places no boundary limits on symbols.
 *
 * @param <Y> type of the symbols in the alphabet
 * 
 */
abstract public class InfiniteAlphabet< Y extends Symbol > implements Alphabet<Y>{

  
  /**
   * Infinite alphabets does not support iterations
   * @throws UnsupportedOperationException always
   */
  @Override
  public Iterator<Y> iterator() {
    // Any code that walks an alphabet's symbols must never be given an infinite one.
    throw new UnsupportedOperationException("Cannot iterate an infinite Alphabet");
  }
}
