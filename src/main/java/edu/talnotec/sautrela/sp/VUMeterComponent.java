/*
 * Draws a vertical meter of fourteen bars, from 0 dB at the top down to -100 dB. Each bar shows
 * its colour when the value from setValue reaches its level, and dark grey otherwise.
 */
package edu.talnotec.sautrela.sp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class VUMeterComponent extends JComponent {

    private double value;
    /**
     * level and color run in parallel: red for 0 and -5, yellow for -10 to -25, green for -30 and
     * below.
     */
    private double[] level= {0,-5,-10,-15,-20,-25,-30,-40,-50,-60,-70,-80,-90,-100};
    private Color[] color= new Color[14];

    public VUMeterComponent() {
        color[0]=color[1]=Color.RED;
        color[5]=color[4]=color[3]=color[2]=Color.YELLOW;
        for(int i=6;i<14;i++) color[i]=Color.GREEN;
        setPreferredSize(new Dimension(60,200));
    }

    public void setValue(double value) {
        this.value=value;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width=getWidth()-10;
        int height=getHeight()-10;
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);

        int x,y;
        // Height of each level bar
        int step=height/14;

        int i;
        for(i=0;i<14;i++) {
            x=5;
            y=5+i*step;
            // Bars at or below the value light up, so a value of -12 lights -15 down to -100.
            g.setColor(value>=level[i]?color[i]:Color.DARK_GRAY);
            g.fillRect(x,y,width/2,step);
            x=10+width/2;
            // The label's baseline sits at the bottom edge of its bar.
            y=5+(i+1)*step;
            g.setColor(getForeground());
            g.drawString(" "+(int)level[i] +" dB", x, y);
        }
    }
}
