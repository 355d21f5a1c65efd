/*
 * Checks that each of the two launchers' main methods throws SyntaxError when it is given an
 * unexpected argument.
 */
package edu.talnotec.sautrela.app;

import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.talnotec.sautrela.util.SyntaxError;

import org.junit.jupiter.api.Test;

class AppsTest {

    @Test
    void menusRejectArgumentsBeforeAnyWindow() {
        assertThrows(SyntaxError.class, () -> Main.main(new String[] {"x"}));
        assertThrows(SyntaxError.class, () -> Demos.main(new String[] {"x"}));
    }
}
