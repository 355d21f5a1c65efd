/*
 * Swing window with a gain slider and a preemphasis slider, each next to a label showing its
 * value, plus a status line at the bottom and a File > Quit item that disposes the window. Moving
 * a slider converts its position to a value, hands that value to the controller and shows it with
 * two decimals. setMVC must therefore supply the controller before the user can move a slider.
 */
package edu.talnotec.sautrela.app.demo;

class AudioDemo_View extends javax.swing.JFrame {

    AudioDemo_Model MVC_Model = null;
    AudioDemo_Controller MVC_Controller = null;
    
    void setMVC(AudioDemo_Model model, AudioDemo_Controller controller) {
        this.MVC_Model = model;
        this.MVC_Controller = controller;
    }

    public AudioDemo_View() {
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        errorOptionPane = new javax.swing.JOptionPane();
        mainPanel = new javax.swing.JPanel();
        gainPanel = new javax.swing.JPanel();
        gainSlider = new javax.swing.JSlider();
        gainLabel = new javax.swing.JLabel();
        preemphPanel = new javax.swing.JPanel();
        preemphSlider = new javax.swing.JSlider();
        preemphLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        exitMenuItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sautrela  -  Audio Demo");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        mainPanel.setLayout(new java.awt.BorderLayout());

        gainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Gain"));
        gainPanel.setToolTipText("epa");
        gainSlider.setMajorTickSpacing(10);
        // The range is 0 to 20 with a start of 10. The handler squares the position, so 10 gives
        // 1.00, which matches the initial label.
        gainSlider.setMaximum(20);
        gainSlider.setMinorTickSpacing(1);
        gainSlider.setPaintTicks(true);
        gainSlider.setToolTipText("Select the gain");
        // The listener is attached after setValue, so setting the start position does not run the
        // handler while MVC_Controller is still null.
        gainSlider.setValue(10);
        gainSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                gainSliderStateChanged(evt);
            }
        });

        gainPanel.add(gainSlider);

        gainLabel.setText("1.00");
        gainLabel.setToolTipText("gain value");
        gainLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        gainPanel.add(gainLabel);

        mainPanel.add(gainPanel, java.awt.BorderLayout.NORTH);

        preemphPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Preemphasis"));
        preemphPanel.setToolTipText("epa");
        preemphSlider.setMajorTickSpacing(25);
        preemphSlider.setMinorTickSpacing(5);
        preemphSlider.setPaintTicks(true);
        preemphSlider.setToolTipText("Select the preenphasis");
        // The slider keeps its default range of 0 to 100, and 97 maps to 0.97, the label's
        // starting text.
        preemphSlider.setValue(97);
        preemphSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                preemphSliderStateChanged(evt);
            }
        });

        preemphPanel.add(preemphSlider);

        preemphLabel.setText("0.97");
        preemphLabel.setToolTipText("preemphasis value");
        preemphLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        preemphPanel.add(preemphLabel);

        mainPanel.add(preemphPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.NORTH);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setLayout(new java.awt.BorderLayout());

        infoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        infoLabel.setText("Interface started");
        jPanel2.add(infoLabel, java.awt.BorderLayout.WEST);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        jMenu1.setText("File");
        exitMenuItem.setText("Quit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(exitMenuItem);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // pack sizes the frame to its contents before it is centered.
        pack();
        setLocationRelativeTo(null);
    }//GEN-END:initComponents

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed

    }//GEN-LAST:event_formWindowClosed
    static boolean engineStarted = false;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JOptionPane errorOptionPane;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JLabel gainLabel;
    private javax.swing.JPanel gainPanel;
    private javax.swing.JSlider gainSlider;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel preemphLabel;
    private javax.swing.JPanel preemphPanel;
    private javax.swing.JSlider preemphSlider;
    // End of variables declaration//GEN-END:variables

    private void preemphSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_preemphSliderStateChanged
        // Positions 0 to 100 become 0.00 to 1.00, for example 97 becomes 0.97.
        double d = preemphSlider.getValue() / 100.0;

        MVC_Controller.setPreemph(d);
        
        String s = String.valueOf(d);
        // Pads one-decimal strings: 0.5 prints as "0.5" and becomes "0.50", while longer strings
        // such as "0.97" are left as they are.
        if (s.length() == 3)
            s = s+"0";
        preemphLabel.setText(s);
    }//GEN-LAST:event_preemphSliderStateChanged

    private void gainSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_gainSliderStateChanged
        // The position is squared and divided by 100, giving 0.0 to 4.0 with finer steps near
        // zero: 5 gives 0.25, 10 gives 1.0, 15 gives 2.25 and 20 gives 4.0.
        double d = (gainSlider.getValue() * (double)gainSlider.getValue()) / 100.0;

        MVC_Controller.setGain(d);
        
        String s = String.valueOf(d);
        // Uses the same padding as the preemphasis label, so "1.0" shows as "1.00" and "4.0" as
        // "4.00".
        if (s.length() == 3)
            s = s+"0";
        gainLabel.setText(s);
    }//GEN-LAST:event_gainSliderStateChanged

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        // Quit does what the close button does under DISPOSE_ON_CLOSE: it disposes this frame.
        dispose();
    }//GEN-LAST:event_exitMenuItemActionPerformed

    /**
     * Shows a modal error dialog; the null parent means the dialog is placed without reference to
     * this frame.
     */
    public void errorMessage(String title, String msg) {
        errorOptionPane.showMessageDialog(
                null,
                msg,
                title,
                javax.swing.JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Replaces the text of the bottom status label; the controller uses it to report "Engine
     * started".
     */
    public void statusInfo(String msg) {
        infoLabel.setText(msg);
    }

}
