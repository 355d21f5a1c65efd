/*
 * Declares a subtype of Symbol that adds no members of its own.
 */
package probe;

import edu.talnotec.sautrela.wfsa.Symbol;

interface pp extends Symbol {}
