/*
 * Shows a window with a tree of every discovered command on the left and, on the right, the man
 * page of the selected command. The tree is built from PluginManager's command keys split on '#'.
 * A selection is turned back into a key by joining the path below the hidden root, so pluginTree
 * and pluginName must stay inverses of each other. main builds the frame on the event dispatch
 * thread.
 */
package edu.talnotec.sautrela.app;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.PluginManager;
import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.SyntaxError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Sautrela Command Navigator: the tree of commands and the man page of the one selected.
 */
public class CommandNavigator extends JFrame {

    /**
     * initComponents must run before initTree, because initTree puts the tree and the text area
     * into the scroll panes that initComponents creates.
     */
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
        // Gives 300 pixels of the 800-pixel-wide frame to the tree side.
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
        // Any argument is rejected with a SyntaxError, which the launcher turns into the message
        // followed by this command's man page.
        if (args.length != 0)
            throw new SyntaxError("Command does not allow arguments");

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new CommandNavigator().setVisible(true);
            }
        });
    }

    /**
     * Builds the tree from the command names split on '#'; a selected command shows its man page.
     */
    private void initTree() {
        JTree tree = pluginTree(PluginManager.getCommands().keySet());

        final JTextArea text = new JTextArea();
        text.setColumns(90);
        text.setRows(30);
        text.setEditable(false);
        tree.addTreeSelectionListener(e -> {
            // Selecting an inner node, such as a package level, yields a partial key that maps to
            // no command, so the text is left unchanged.
            Class<?> c = PluginManager.getCommands().get(pluginName(e.getPath()));
            if (c != null) {
                try {
                    // The command's static getManPage is called with a null receiver;
                    // PluginManager registers only commands whose getManPage is static and returns
                    // String, so the cast holds.
                    text.setText((String) c.getMethod("getManPage").invoke(null));
                } catch (ReflectiveOperationException ex) {
                    text.setText("Man page not available: " + ex);
                }
            }
        });

        commandsTreeScrollPane.setViewportView(tree);
        commandsInfoScrollPane.setViewportView(text);
    }

    /**
     * @return the expanded tree of the plugin names split on '#', its root hidden
     */
    public static JTree pluginTree(Collection<String> names) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("plugins");
        for (String name : names) {
            DefaultMutableTreeNode n = root;
            // Given a#b#C and then a#d#E, the first name creates the nodes a, b and C; the second
            // finds the existing child a by its user object and adds d and E under it, so both
            // names share one branch.
            for (String s : name.split("#")) {
                int i = 0;
                // A linear search over the children keeps them in insertion order, which follows
                // the sorted keys when the names come from PluginManager.
                while (i < n.getChildCount() && !((DefaultMutableTreeNode) n.getChildAt(i)).getUserObject().equals(s))
                    i++;
                if (i == n.getChildCount())
                    n.add(new DefaultMutableTreeNode(s));
                // After an add, i equals the new child's index, so n moves to the child that was
                // either found or just created.
                n = (DefaultMutableTreeNode) n.getChildAt(i);
            }
        }
        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        // getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
        // expansions, and the whole tree ends up open.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        return tree;
    }

    /**
     * @return the plugin name of a path of pluginTree: its nodes below the root joined with '#'
     */
    public static String pluginName(TreePath path) {
        StringBuilder name = new StringBuilder();
        // Index 0 is the hidden root, which is not part of the name; a path ending at C below a
        // and b gives a#b#C.
        for (int i = 1; i < path.getPathCount(); i++)
            name.append(i == 1 ? "" : "#").append(path.getPathComponent(i));
        return name.toString();
    }

    private JSplitPane jSplitPane1;
    private JScrollPane commandsInfoScrollPane;
    private JScrollPane commandsTreeScrollPane;
}
