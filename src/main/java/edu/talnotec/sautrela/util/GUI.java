package edu.talnotec.sautrela.util;

import edu.talnotec.sautrela.Sautrela;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Swing helpers shared by the applications and the processors that open dialogs.
 */
public class GUI {

    /**
     * The locator that asks for a File Open Dialog instead of naming a resource.
     */
    public static final URL FileOpenDialogURL = fileOpenDialogURL();

    private static URL fileOpenDialogURL() {
        try {
            return new URL("file:FileOpenDialog");
        } catch (MalformedURLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static void setSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            Sautrela.unexpectedException(ex);
        }
    }

    public static void errorMessage(String title, String msg) {
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void infoMessage(String title, String msg) {
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows the exception in an error dialog, and its stack trace on standard error.
     */
    public static void exceptionErrorMessage(Exception ex) {
        ex.printStackTrace();
        Throwable cause = ex.getCause() != null && ex.getMessage() == null ? ex.getCause() : ex;
        errorMessage(cause.getClass().getSimpleName(), String.valueOf(cause.getMessage()));
    }

    /**
     * Opens a file chooser when url is FileOpenDialogURL.
     *
     * @return url itself, the chosen file's URL, or null when the dialog is cancelled
     */
    public static URL openDialogIfNeeded(URL url, String title, String filterDescription, String[] extensions) {
        if (url == null || !url.toString().equals(FileOpenDialogURL.toString())) {
            return url;
        }
        final JFileChooser fc = new JFileChooser(new File("."));
        fc.setDialogTitle(title);
        fc.setFileFilter(new SimpleFileFilter(filterDescription, extensions));
        final int[] result = new int[1];
        Runnable r = () -> result[0] = fc.showOpenDialog(null);
        try {
            if (EventQueue.isDispatchThread()) {
                r.run();
            } else {
                EventQueue.invokeAndWait(r);
            }
            return result[0] == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile().toURI().toURL() : null;
        } catch (InterruptedException | InvocationTargetException | MalformedURLException ex) {
            Sautrela.unexpectedException(ex);
            return null;
        }
    }

    /**
     * @return the chosen file, or null when the dialog is cancelled
     */
    public static File chooseFile(String description, String[] extensions) {
        JFileChooser fc = new JFileChooser(new File("."));
        fc.setFileFilter(new SimpleFileFilter(description, extensions));
        return fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    /**
     * Asks for a URL, checks that it can be read, then adds it to the model and selects it; shows
     * an error otherwise.
     */
    public static void getAndAddValidURL(DefaultComboBoxModel<URL> model, SimpleFileFilter filter) {
        String s = JOptionPane.showInputDialog(null, "URL (" + filter.getDescription() + "):", "Add from URL", JOptionPane.QUESTION_MESSAGE);
        if (s != null && !s.trim().isEmpty()) {
            try {
                addValidURL(model, new URL(s.trim()));
            } catch (IOException ex) {
                errorMessage("Invalid URL", s + "\n" + ex);
            }
        }
    }

    /**
     * The same as getAndAddValidURL, with the URL of a file chosen in a file chooser.
     */
    public static void chooseAndAddValidURL(DefaultComboBoxModel<URL> model, SimpleFileFilter filter) {
        JFileChooser fc = new JFileChooser(new File("."));
        fc.setFileFilter(filter);
        if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            try {
                addValidURL(model, fc.getSelectedFile().toURI().toURL());
            } catch (IOException ex) {
                errorMessage("Invalid File", fc.getSelectedFile() + "\n" + ex);
            }
        }
    }

    private static void addValidURL(DefaultComboBoxModel<URL> model, URL url) throws IOException {
        try (InputStream is = url.openStream()) {
            // opening it is the check
        }
        model.addElement(url);
        model.setSelectedItem(url);
    }
}
