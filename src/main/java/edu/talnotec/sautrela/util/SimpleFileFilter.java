/*
 * Decides which entries a Swing file chooser lists by their name suffix, keeping directories so
 * the user can still browse into them.
 */
package edu.talnotec.sautrela.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and the files with one of the given extensions.
 */
public class SimpleFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public SimpleFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // Both sides are lower-cased, so matching ignores case: TAKE.WAV passes for the extension
        // "wav".
        String name = f.getName().toLowerCase();
        for (String e : extensions) {
            // Extensions are given without the dot, which is added here, so "wav" does not match a
            // file named "mywav".
            if (name.endsWith("." + e.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
