/*
 * Shows the available processors in one window: a tree on the left groups them by splitting each
 * registered name on '#', and a text area on the right shows the man page of the processor whose
 * node is selected. The constructor builds the frame layout before filling it, because initTree
 * places the tree and the text area into the two scroll panes that initComponents creates. Each
 * tree node carries a NodeObject label, and only a node that ends a full registered name gets a
 * Processor, which the selection listener then reads. An empty processor map or a
 * class-initialization failure is reported in a dialog and leaves both panes empty.
 */
package edu.talnotec.sautrela.app;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.PluginManager;
import edu.talnotec.sautrela.Processor;
import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.SyntaxError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** 
 *
 * Sautrela Processor Navigator
 */
public class ProcessorNavigator extends JFrame {

    /**
     * The look and feel is set before any component exists, so every widget created below picks it
     * up.
     */
    public ProcessorNavigator() {
        GUI.setSystemLookAndFeel();
        initComponents();
        initTree();
    }

    private void initComponents() {//GEN-BEGIN:initComponents

        jSplitPane1 = new JSplitPane();
        pluginsTreeScrollPane = new JScrollPane();
        pluginsInfoScrollPane = new JScrollPane();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Sautrela  -  Processor Navigator");
        setLocationByPlatform(true);
        jSplitPane1.setDividerLocation(300);
        pluginsTreeScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("Processor Tree")));
        jSplitPane1.setLeftComponent(pluginsTreeScrollPane);

        pluginsInfoScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("Processor Man Page")));
        jSplitPane1.setRightComponent(pluginsInfoScrollPane);

        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        setSize(new Dimension(800,600));
        // Centering comes after setSize, so the 800x600 frame is centered rather than a zero-size
        // one.
        setLocationRelativeTo(null);
    }//GEN-END:initComponents
    
    /**
     * Tree label for one '#'-separated name segment. Equality compares only the label, so the
     * child search in initTree finds an existing node for a repeated segment. p stays null except
     * on nodes that end a registered name.
     */
    private class NodeObject {
        String s;
        Processor p = null;
        public NodeObject(String s) {
            this.s = s;
        }
        public String toString() {
            return s;
        }
        public boolean equals(Object o) {
            return (o instanceof NodeObject) && ((NodeObject)o).s.equals(s);
        }
    }
    
    class MyTreeListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            System.out.println("valueChanged: " + e.getPath());
        }
    }

    public static String getManPage() {
        return new ManPage(ProcessorNavigator.class, "launch the Processor Navigator application").toString();
    }

    /**
     * Any argument is rejected with SyntaxError before a window is built, and the frame is created
     * on the Swing event thread.
     */
    public static void main(String args[]) {
        if (args.length != 0)
            throw new SyntaxError("Command does not allow arguments");

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ProcessorNavigator().setVisible(true);
            }
        });
    }

    private void initTree() {
        final String title = "Modules & Properties";
        
        try {
            if (PluginManager.getProcessors().size()==0) {
                GUI.errorMessage(title, "No module found");
            }
            else {

                // generate the tree plugins hierarchy
                DefaultMutableTreeNode root = new DefaultMutableTreeNode("plugins");
                DefaultTreeModel model = new DefaultTreeModel(root);
    
                // Each registered name is walked from the root one segment at a time, creating
                // missing nodes along the way.
                for (Map.Entry<String, Processor> e : PluginManager.getProcessors().entrySet()) {
                    String pluginName = e.getKey();
                    Processor p = e.getValue();
                    DefaultMutableTreeNode n = root;
    
                    // Example: "a#b#X" builds a > b > X, and a later "a#b#Y" finds a and b and
                    // only adds Y under b.
                    for (String s : pluginName.split("#")) {
                        NodeObject obj = new NodeObject(s);
                        int i = 0;
                        // Linear scan: i ends at the matching child's index, or at the child count
                        // when no child matches.
                        while (i < model.getChildCount(n) && !((DefaultMutableTreeNode) model.getChild(n, i)).getUserObject().equals(obj)) {
                            i++;
                        }
    
                        DefaultMutableTreeNode n2;
    
                        if (i < model.getChildCount(n)) {
                            n2 = (DefaultMutableTreeNode) model.getChild(n, i);
                        } else {
                            // Here i equals the child count, so the new node is appended and
                            // siblings keep the map's iteration order.
                            model.insertNodeInto(n2 = new DefaultMutableTreeNode(obj), n, i);
                        }
    
                        n = n2;
                    }
    
                    ((NodeObject) n.getUserObject()).p = p;
                }

                JTree tree = new JTree(model);
                tree.setRootVisible(false);
                // getRowCount is read again on each pass, so rows uncovered by an expansion are
                // expanded too and the whole tree ends up open.
                for (int i=0; i<tree.getRowCount(); i++)
                    tree.expandRow(i);
                
                final JTextArea text = new JTextArea();
                text.setColumns(90);
                text.setRows(30);
                text.setLineWrap(true);
                text.setWrapStyleWord(true);
                
                tree.getSelectionModel().addTreeSelectionListener(
                        new TreeSelectionListener() {
                            public void valueChanged(TreeSelectionEvent e) {
                                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                                Processor p = ((NodeObject)n.getUserObject()).p;
                                // Nodes that only group segments have no processor, so selecting
                                // one leaves the previous man page on screen.
                                if (p!=null)
                                    text.setText(p.getManPage());
                            }
                        }
                );
                
                pluginsTreeScrollPane.setViewportView(tree);
                pluginsInfoScrollPane.setViewportView(text);
            }
        }
        catch (ExceptionInInitializerError e) {
            // The error is wrapped around its cause, so the dialog reports the underlying
            // exception.
            GUI.exceptionErrorMessage(new Exception(e.getCause()));
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JSplitPane jSplitPane1;
    private JScrollPane pluginsInfoScrollPane;
    private JScrollPane pluginsTreeScrollPane;
    // End of variables declaration//GEN-END:variables
}
