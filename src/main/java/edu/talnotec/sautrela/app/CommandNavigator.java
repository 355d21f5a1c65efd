package edu.talnotec.sautrela.app;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.PluginManager;
import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.SyntaxError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Sautrela Command Navigator: the tree of commands and the man page of the one selected.
 */
public class CommandNavigator extends JFrame {

    public CommandNavigator() {
        GUI.setSystemLookAndFeel();
        initComponents();
        initTree();
    }

    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        commandsTreeScrollPane = new JScrollPane();
        commandsInfoScrollPane = new JScrollPane();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Sautrela  -  Command Navigator");
        jSplitPane1.setDividerLocation(300);
        commandsTreeScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("Command Tree")));
        jSplitPane1.setLeftComponent(commandsTreeScrollPane);

        commandsInfoScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("Command Man Page")));
        jSplitPane1.setRightComponent(commandsInfoScrollPane);

        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        setSize(new Dimension(800, 600));
        setLocationRelativeTo(null);
    }

    public static String getManPage() {
        return new ManPage(CommandNavigator.class, "launch the Command Navigator application").toString();
    }

    public static void main(String args[]) {
        if (args.length != 0)
            throw new SyntaxError("Command does not allow arguments");

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new CommandNavigator().setVisible(true);
            }
        });
    }

    /**
     * Builds the tree from the command names split on '#'; a leaf holds the command's man page.
     */
    private void initTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("commands");
        Map<String, DefaultMutableTreeNode> nodes = new HashMap<>();
        final Map<Object, String> manPages = new HashMap<>();

        for (Map.Entry<String, Class<?>> e : PluginManager.getCommands().entrySet()) {
            DefaultMutableTreeNode n = root;
            String path = "";
            for (String s : e.getKey().split("#")) {
                path += "#" + s;
                DefaultMutableTreeNode n2 = nodes.get(path);
                if (n2 == null) {
                    nodes.put(path, n2 = new DefaultMutableTreeNode(s));
                    n.add(n2);
                }
                n = n2;
            }
            try {
                manPages.put(n, (String) e.getValue().getMethod("getManPage").invoke(null));
            } catch (ReflectiveOperationException ex) {
                manPages.put(n, "Man page not available: " + ex);
            }
        }

        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);

        final JTextArea text = new JTextArea();
        text.setColumns(90);
        text.setRows(30);
        text.setEditable(false);
        tree.addTreeSelectionListener(e -> {
            String manPage = manPages.get(e.getPath().getLastPathComponent());
            if (manPage != null)
                text.setText(manPage);
        });

        commandsTreeScrollPane.setViewportView(tree);
        commandsInfoScrollPane.setViewportView(text);
    }

    private JSplitPane jSplitPane1;
    private JScrollPane commandsInfoScrollPane;
    private JScrollPane commandsTreeScrollPane;
}
