/*
 * A small Swing window for inspecting an acoustic database. The File menu loads a descriptor,
 * either plain XML or main.xml inside a jar or zip archive, into the adb field. The regex field
 * shows how many resources match the typed pattern, and the button tries to open every resource
 * URL. Both the regex field and the button do nothing until a database has been loaded.
 * initComponents builds the widgets once from the constructor, and the handlers run on the Swing
 * event thread.
 */
package edu.talnotec.sautrela.db;

import edu.talnotec.sautrela.util.GUI;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class AcousticDataBaseGUI extends JFrame {

    public AcousticDataBaseGUI() { initComponents();
    }

    /**
     * Creates the components, wires each listener to its handler and arranges three rows with
     * GroupLayout; pack then sizes the frame to the components' preferred sizes.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        regexField = new JTextField();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jButton1 = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuOpen = new JMenuItem();

        // Closing the window ends the whole process.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        jLabel1.setText("ADB:");

        jLabel2.setText("--------");

        jLabel3.setText("Sentence Regex:");

        // A JTextField fires its action on Enter, so the count updates only when Enter is pressed,
        // not on every keystroke.
        regexField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                regexFieldActionPerformed(evt);
            }
        });

        jLabel4.setText("Sentences:");

        jLabel5.setText("-------");

        jButton1.setText("check ADB");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { jButton1ActionPerformed(evt);
            }
        });

        jMenu1.setText("File");

        jMenuOpen.setText("Open ADB");
        jMenuOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuOpenActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuOpen);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // Three rows: the database label with the check button pushed to the right, the regex
        // label with a field that grows, and the count label.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 493, Short.MAX_VALUE).addComponent(jButton1)).addGroup(layout.createSequentialGroup().addComponent(jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(regexField, GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addComponent(jLabel4).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel5))).addContainerGap()));

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jLabel2).addComponent(jButton1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(regexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(jLabel5)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        pack();
    }//GEN-END:initComponents

    private void regexFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_regexFieldActionPerformed
        if (adb != null) {
            // The count uses full-name matching, so typing s counts only a resource named exactly
            // s.
            jLabel5.setText("" + adb.getResources(regexField.getText()).size());
        }
    }//GEN-LAST:event_regexFieldActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        if (adb != null) {
            try {
                // checkWavFiles stops at the first unreachable URL, and its IOException is shown
                // in an error dialog; if every URL opens, an info message is shown.
                adb.checkWavFiles();
                GUI.infoMessage("ADB Check", "Check completed!");
            } catch (IOException ex) {
                GUI.exceptionErrorMessage(ex);
            }
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    private String getExtension(String fileName) {
        int i = fileName.lastIndexOf('.');

        if (i != 0) {
            return fileName.substring(i + 1);
        }
        return null;
    }

    private void jMenuOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuOpenActionPerformed
        try {
            File f = GUI.chooseFile("ADB file (*.jar, *.zip, *.xml)", new String[]{"jar", "zip", "xml"});
            if (f != null) {
                String fileName = f.getAbsolutePath();
                // The extension is the text after the last dot in the absolute path. With no dot,
                // lastIndexOf gives -1 and the whole path is used, which selects the plain file:
                // form.
                String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
                // absolute path in URL form, always starting with a single '/'
                String path = f.toURI().getRawPath();
                // Archives are read through a jar: URL that points at main.xml inside them. For
                // example, /d/db.zip becomes jar:file:/d/db.zip!/main.xml, and the descriptor's
                // relative urls then resolve inside the archive.
                URL url = new URL((ext.equalsIgnoreCase("jar") || ext.equalsIgnoreCase("zip")) ? "jar:file:" + path + "!/main.xml" : "file:" + path);
                System.out.println(url);
                // adb and the label are assigned only after the constructor returns, so a parse
                // failure leaves the previous database and label unchanged while the catch shows
                // the error.
                adb = new AcousticDataBase(url);
                jLabel2.setText(url.toString());
            }
        } catch (Exception ex) {
            GUI.exceptionErrorMessage(ex);
        }
    }//GEN-LAST:event_jMenuOpenActionPerformed

    public static void main(String args[]) {
        // The frame is created on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new AcousticDataBaseGUI().setVisible(true);
            }
        });
    }//GEN-BEGIN:variables
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuOpen;
    private JTextField regexField;
    // End of variables declaration//GEN-END:variables
    private AcousticDataBase adb = null;
}
