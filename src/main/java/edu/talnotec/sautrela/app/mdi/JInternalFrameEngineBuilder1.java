package edu.talnotec.sautrela.app.mdi;

import edu.talnotec.sautrela.PluginManager;
import edu.talnotec.sautrela.Processor;
import edu.talnotec.sautrela.app.CommandNavigator;
import edu.talnotec.sautrela.util.GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Ventana de la Engine: el arbol de procesadores, como en el Processor Navigator, y el panel de
 * dibujo.
 */
public class JInternalFrameEngineBuilder1 extends JInternalFrame {

    /**
     * The processor selected in the tree, or null when a package node or nothing is selected.
     */
    static Processor procesador = null;

    public JInternalFrameEngineBuilder1() {
        initComponents();
        initTree();
    }

    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        processorsTreeScrollPane = new JScrollPane();
        panelEngineBuilder1 = new PanelEngineBuilder1();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // the chain is static, so the window is hidden and opened again by the menu
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setTitle("Engine");
        jSplitPane1.setDividerLocation(250);
        processorsTreeScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("Processor Tree")));
        jSplitPane1.setLeftComponent(processorsTreeScrollPane);
        jSplitPane1.setRightComponent(panelEngineBuilder1);

        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        setSize(new Dimension(1150, 700));
    }

    /**
     * The tree of the plugin names; a selected leaf's path gives its plugin name again.
     */
    private void initTree() {
        try {
            if (PluginManager.getProcessors().size() == 0) {
                GUI.errorMessage("Modules & Properties", "No module found");
                return;
            }
            JTree tree = CommandNavigator.pluginTree(PluginManager.getProcessors().keySet());
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    procesador = PluginManager.getProcessors().get(CommandNavigator.pluginName(e.getPath()));
                }
            });
            processorsTreeScrollPane.setViewportView(tree);
        } catch (ExceptionInInitializerError e) {
            GUI.exceptionErrorMessage(new Exception(e.getCause()));
        }
    }

    /**
     * A new element for the processor selected in the tree: its defaults and parameters, class,
     * name, man page text and colour, not selected.
     */
    static EngineElement getElement() {
        String texto = procesador.getManPage();
        EngineElement elemento = PanelEngineBuilder1.getEngineElement(texto);
        elemento.settext(texto);
        elemento.quitarseleccion();
        return elemento;
    }

    // Variables declaration - do not modify
    private JSplitPane jSplitPane1;
    private PanelEngineBuilder1 panelEngineBuilder1;
    private JScrollPane processorsTreeScrollPane;
    // End of variables declaration
}
