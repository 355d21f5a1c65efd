/*
 * Main Engine Builder frame: a desktop holding one engine window, and a File menu to start an
 * empty engine, import or save engine XML, and close. The engine lives in static state of
 * ListaElementos and PanelEngineBuilder1, so the window is made once and reused. New clears that
 * state rather than building a new window. The constructor ends by running New, so the frame opens
 * on an empty engine. Import runs New first, so the file's elements go into an empty chain.
 */
package edu.talnotec.sautrela.app.mdi;

import edu.talnotec.sautrela.util.GUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Aplicacion MDI del Engine Builder: un escritorio con la ventana de la Engine y el menu.
 */
public class NewMDIApplication extends JFrame {

    /**
     * The engine window, made on the first New Engine.
     */
    private JInternalFrameEngineBuilder1 engineFrame = null;

    public NewMDIApplication() {
        // Set before any component is created, so every Swing component built in initComponents
        // takes the system look and feel.
        GUI.setSystemLookAndFeel();
        initComponents();
        newMenuItemActionPerformed(null);
    }

    private void initComponents() {

        desktopPane = new JDesktopPane();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newMenuItem = new JMenuItem();
        openMenuItem = new JMenuItem();
        saveMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Sautrela  -  Engine Builder");
        getContentPane().add(desktopPane, BorderLayout.CENTER);

        fileMenu.setText("File");
        newMenuItem.setText("New Engine");
        newMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(newMenuItem);

        openMenuItem.setText("Import Engine XML...");
        openMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(openMenuItem);

        saveMenuItem.setText("Save Engine XML...");
        saveMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PanelEngineBuilder1.guardar_XML();
            }
        });
        fileMenu.add(saveMenuItem);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        setSize(1200, 780);
        setLocationRelativeTo(null);
    }

    /**
     * Opens the engine window with an empty engine.
     */
    private void newMenuItemActionPerformed(ActionEvent evt) {
        // Only one engine window is ever made; closing it only hides it (HIDE_ON_CLOSE), so later
        // calls show the same window again.
        if (engineFrame == null) {
            engineFrame = new JInternalFrameEngineBuilder1();
            desktopPane.add(engineFrame);
        }
        // The chain and the man page and parameter panes are static and outlive the window, so
        // they must be cleared here or the previous engine would reappear.
        ListaElementos.delete();
        PanelEngineBuilder1.reiniciarinfo();
        engineFrame.setVisible(true);
        engineFrame.repaint();
    }

    private void openMenuItemActionPerformed(ActionEvent evt) {
        File fichero = GUI.chooseFile("Engine XML files", new String[]{"xml"});
        if (fichero != null) {
            newMenuItemActionPerformed(evt);
            try {
                PanelEngineBuilder1.importar(fichero);
            } catch (Exception ex) {
                GUI.exceptionErrorMessage(ex);
            }
            engineFrame.repaint();
        }
    }

    // Variables declaration - do not modify
    private JDesktopPane desktopPane;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JMenuBar menuBar;
    private JMenuItem newMenuItem;
    private JMenuItem openMenuItem;
    private JMenuItem saveMenuItem;
    // End of variables declaration
}
