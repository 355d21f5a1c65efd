/*
 * Draws the engine chain held by ListaElementos and edits it. A press on empty space adds the
 * processor chosen in the tree, a press on an element selects it, and a drag moves it. Side
 * controls act on the selected element or the whole engine. putinfo shows the selected element's
 * man page and parameters, and table edits go back through ListaElementos.changeelementdata. The
 * name field, man page area, parameter table, model, colour box and flag are static and built at
 * class load, so ListaElementos and importar reach them without a panel instance.
 */
package edu.talnotec.sautrela.app.mdi;

import edu.talnotec.sautrela.PluginManager;
import edu.talnotec.sautrela.Processor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.util.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Panel de dibujo de la Engine y sus controles. Los componentes que ListaElementos usa son
 * estaticos, como la cadena, y se crean sin pantalla.
 */
public class PanelEngineBuilder1 extends JPanel {

    /**
     * The Buffer text that ListaElementos gives the buffers it inserts.
     */
    static final String texto_buffer = "\nPROCESSOR: Buffer  \n\nPARAMETERS:\n\n  size (int) - buffersize[10]\n  blocking (boolean) - blocking[true]";
    /**
     * A man page parameter line: "  name (type) - description[default]".
     */
    private static final Pattern parametro = Pattern.compile("  (\\S+) \\(.*?\\) - .*\\[(.*)\\]");
    /**
     * Parallel to colores_awt: the combo box lists these names, and color() maps the name at index
     * i to the Color at the same index, so both arrays must keep the same order and length.
     */
    private static final String[] colores = {"black", "red", "blue", "green", "magenta", "orange", "gray"};
    private static final Color[] colores_awt = {Color.black, Color.red, Color.blue, Color.green, Color.magenta, Color.orange, Color.gray};

    public PanelEngineBuilder1() {
        initComponents();
    }

    private void initComponents() {

        // paintComponent is overridden so the superclass first fills the white background, then
        // dibujar draws the chain over it on every repaint.
        Dibujo_jPanel1 = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                dibujar(g);
            }
        };
        Dibujo_jScrollPane1 = new JScrollPane();
        Controles_jPanel1 = new JPanel();
        Botones_jPanel1 = new JPanel();
        Nombre_jLabel1 = new JLabel();
        Insertar_jCheckBox1 = new JCheckBox();
        Color_jLabel1 = new JLabel();
        Eliminar_jButton1 = new JButton();
        Arriba_jButton1 = new JButton();
        Abajo_jButton1 = new JButton();
        Borrar_jButton1 = new JButton();
        Ver_jButton1 = new JButton();
        Guardar_jButton1 = new JButton();
        Info_jSplitPane1 = new JSplitPane();
        Info_jScrollPane1 = new JScrollPane();
        Parametros_jScrollPane1 = new JScrollPane();

        setLayout(new BorderLayout());

        Dibujo_jPanel1.setBackground(Color.white);
        // The preferred size is larger than the visible area, so the scroll pane gives room and
        // scroll bars for elements placed far down or right.
        Dibujo_jPanel1.setPreferredSize(new Dimension(1000, 1000));
        Dibujo_jPanel1.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                Dibujo_jPanel1MousePressed(evt);
            }
        });
        Dibujo_jPanel1.addMouseMotionListener(new MouseAdapter() {
            public void mouseDragged(MouseEvent evt) {
                // Drag coordinates go to ListaElementos.desplazar, and the panel is repainted so
                // the moved element and its lines are drawn again.
                ListaElementos.desplazar(evt.getX(), evt.getY());
                repaint();
            }
        });
        Dibujo_jScrollPane1.setBorder(BorderFactory.createTitledBorder("Engine (click: add the processor selected in the tree, or select; drag: move)"));
        Dibujo_jScrollPane1.setViewportView(Dibujo_jPanel1);
        add(Dibujo_jScrollPane1, BorderLayout.CENTER);

        Controles_jPanel1.setLayout(new BorderLayout());
        Controles_jPanel1.setPreferredSize(new Dimension(300, 600));
        Botones_jPanel1.setLayout(new GridLayout(0, 1, 2, 2));
        Botones_jPanel1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        Nombre_jLabel1.setText("Engine name:");
        Botones_jPanel1.add(Nombre_jLabel1);
        // The field is static and made at class load, not here, so get_engine_name and importar
        // work on the same field.
        Botones_jPanel1.add(Nombre_jTextField1);

        Insertar_jCheckBox1.setText("Write every parameter");
        Insertar_jCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertar_parametros = Insertar_jCheckBox1.isSelected();
            }
        });
        Botones_jPanel1.add(Insertar_jCheckBox1);

        Color_jLabel1.setText("Colour of the selected element:");
        Botones_jPanel1.add(Color_jLabel1);
        Color_jComboBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // With nothing selected a colour choice changes nothing. The value goes first and
                // the key "color" second, the same order the parameter table listener uses.
                if (ListaElementos.seleccionado() != null) {
                    ListaElementos.changeelementdata(Color_jComboBox1.getSelectedItem(), "color");
                    repaint();
                }
            }
        });
        Botones_jPanel1.add(Color_jComboBox1);

        Eliminar_jButton1.setText("Delete");
        Eliminar_jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ListaElementos.eliminar();
                // The info panes are cleared because they described the element just deleted.
                reiniciarinfo();
                repaint();
            }
        });
        Botones_jPanel1.add(Eliminar_jButton1);

        Arriba_jButton1.setText("Move up");
        Arriba_jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (ListaElementos.seleccionado() != null) {
                    ListaElementos.changeelementposition(true);
                    repaint();
                }
            }
        });
        Botones_jPanel1.add(Arriba_jButton1);

        Abajo_jButton1.setText("Move down");
        Abajo_jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (ListaElementos.seleccionado() != null) {
                    ListaElementos.changeelementposition(false);
                    repaint();
                }
            }
        });
        Botones_jPanel1.add(Abajo_jButton1);

        Borrar_jButton1.setText("Clear engine");
        Borrar_jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ListaElementos.delete();
                reiniciarinfo();
                repaint();
            }
        });
        Botones_jPanel1.add(Borrar_jButton1);

        Ver_jButton1.setText("Show XML");
        Ver_jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new 25-row by 70-column area holds the text of pasar_aXML, wrapped in a scroll
                // pane so a long engine fits in the dialog.
                JTextArea xml = new JTextArea(ListaElementos.pasar_aXML(), 25, 70);
                JOptionPane.showMessageDialog(PanelEngineBuilder1.this, new JScrollPane(xml), "Engine XML", JOptionPane.PLAIN_MESSAGE);
            }
        });
        Botones_jPanel1.add(Ver_jButton1);

        Guardar_jButton1.setText("Save XML...");
        Guardar_jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                guardar_XML();
            }
        });
        Botones_jPanel1.add(Guardar_jButton1);

        Controles_jPanel1.add(Botones_jPanel1, BorderLayout.NORTH);

        Info_jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        Info_jSplitPane1.setDividerLocation(200);
        Info_jTextArea1.setEditable(false);
        Info_jTextArea1.setLineWrap(true);
        Info_jTextArea1.setWrapStyleWord(true);
        Info_jScrollPane1.setBorder(BorderFactory.createTitledBorder("Man Page"));
        Info_jScrollPane1.setViewportView(Info_jTextArea1);
        Info_jSplitPane1.setTopComponent(Info_jScrollPane1);

        // Commits an open cell edit when the table loses focus, so the value reaches the model and
        // its listener.
        Parametros_jTable1.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        parametros_modelo.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent evt) {
                // Only edits of a real row go back to the element. putinfo's addRow fires INSERT
                // events and reiniciarinfo's setRowCount(0) fires DELETE, so filling or clearing
                // the table never writes to an element.
                if (evt.getType() == TableModelEvent.UPDATE && evt.getFirstRow() >= 0) {
                    // Column 1 holds the new value and column 0 the parameter name, which serves
                    // as the key.
                    ListaElementos.changeelementdata(parametros_modelo.getValueAt(evt.getFirstRow(), 1), parametros_modelo.getValueAt(evt.getFirstRow(), 0));
                }
            }
        });
        Parametros_jScrollPane1.setBorder(BorderFactory.createTitledBorder("Parameters"));
        Parametros_jScrollPane1.setViewportView(Parametros_jTable1);
        Info_jSplitPane1.setBottomComponent(Parametros_jScrollPane1);

        Controles_jPanel1.add(Info_jSplitPane1, BorderLayout.CENTER);

        add(Controles_jPanel1, BorderLayout.EAST);
    }

    /**
     * An edit still open in the parameter table is stored before the selection changes.
     */
    private void Dibujo_jPanel1MousePressed(MouseEvent evt) {
        // Stopping the editor commits the value while the old element is still selected, so it is
        // not applied to the element about to be selected.
        if (Parametros_jTable1.isEditing()) {
            Parametros_jTable1.getCellEditor().stopCellEditing();
        }
        ListaElementos.seleccionar(evt.getX(), evt.getY());
        // An element is added only when seleccionar leaves nothing selected and a processor is
        // chosen in the tree. With a package node chosen, procesador is null and the press adds
        // nothing.
        if (ListaElementos.seleccionado() == null && JInternalFrameEngineBuilder1.procesador != null) {
            ListaElementos.add(evt.getX(), evt.getY());
        }
        repaint();
    }

    /**
     * Lines join the non-error elements in chain order; then processors are drawn as rectangles
     * from their corner and buffers as circles around their centre, the selected one thicker.
     */
    private void dibujar(Graphics g) {
        LinkedList<EngineElement> cadena = ListaElementos.getCadena();
        // Centre of the last element drawn; null before the first, so no line starts from nowhere.
        int[] anterior = null;
        g.setColor(Color.lightGray);
        for (EngineElement elemento : cadena) {
            // Elements whose name contains Error are skipped here and in the second pass, so the
            // line joins the elements on either side of them.
            if (!elemento.getProperty("nombre").contains("Error")) {
                int[] centro = elemento.getposicion();
                if (!elemento.getProperty("nombre").equalsIgnoreCase("Buffer")) {
                    // A processor's position is its top-left corner, so its centre adds half the
                    // rectangle; a buffer's position is already its centre.
                    centro = new int[]{centro[0] + ListaElementos.ancho_rectangulo / 2, centro[1] + ListaElementos.alto_rectangulo / 2};
                }
                if (anterior != null) {
                    g.drawLine(anterior[0], anterior[1], centro[0], centro[1]);
                }
                anterior = centro;
            }
        }
        // A second pass, so that shapes are drawn over the connecting lines.
        for (EngineElement elemento : cadena) {
            if (!elemento.getProperty("nombre").contains("Error")) {
                int[] posicion = elemento.getposicion();
                int grosor = elemento.estaseleccionado() ? 3 : 1;
                g.setColor(color(elemento.getProperty("color")));
                if (elemento.getProperty("nombre").equalsIgnoreCase("Buffer")) {
                    int radio = ListaElementos.diametro_buffer / 2;
                    // Grows the oval by grosor-1 pixels on each side. With grosor 3 it starts two
                    // pixels further out and is four pixels wider; with grosor 1 it is exactly
                    // diametro_buffer across.
                    g.fillOval(posicion[0] - radio - grosor + 1, posicion[1] - radio - grosor + 1, ListaElementos.diametro_buffer + 2 * grosor - 2, ListaElementos.diametro_buffer + 2 * grosor - 2);
                } else {
                    // The white fill hides the connecting lines that run under the rectangle.
                    g.setColor(Color.white);
                    g.fillRect(posicion[0], posicion[1], ListaElementos.ancho_rectangulo, ListaElementos.alto_rectangulo);
                    g.setColor(color(elemento.getProperty("color")));
                    // Each pass draws a rectangle one pixel further out, so a selected processor
                    // gets a three-pixel border that grows outward.
                    for (int i = 0; i < grosor; i++) {
                        g.drawRect(posicion[0] - i, posicion[1] - i, ListaElementos.ancho_rectangulo + 2 * i, ListaElementos.alto_rectangulo + 2 * i);
                    }
                    // The name is drawn 4 pixels right of and 15 below the corner, inside the box.
                    g.drawString(elemento.getProperty("nombre"), posicion[0] + 4, posicion[1] + 15);
                }
            }
        }
    }

    /**
     * An unknown or null name falls back to black.
     */
    private static Color color(String nombre) {
        for (int i = 0; i < colores.length; i++) {
            if (colores[i].equals(nombre)) {
                return colores_awt[i];
            }
        }
        return Color.black;
    }

    /**
     * Parses a man page ("PROCESSOR: class" and the parameter lines) into an element whose
     * parameters are set to their defaults, named by the simple class name, in black.
     */
    static EngineElement getEngineElement(String texto) {
        EngineElement elemento = new EngineElement();
        String clase = "";
        LinkedList<String[]> parametros = new LinkedList<String[]>();
        // Lines that are neither the class line nor a parameter line are ignored.
        for (String linea : texto.split("\n")) {
            Matcher m = parametro.matcher(linea);
            if (linea.startsWith("PROCESSOR: ")) {
                // A later PROCESSOR line replaces an earlier one.
                clase = linea.substring("PROCESSOR: ".length()).trim();
            } else if (m.matches()) {
                parametros.add(new String[]{m.group(1), m.group(2)});
            }
        }
        String[][] por_defecto = parametros.toArray(new String[0][]);
        elemento.setparametros_por_defecto(por_defecto);
        // The name is the text after the last dot: a.b.Foo gives Foo, and a class with no dot
        // stays whole because lastIndexOf gives -1.
        elemento.setparametros(por_defecto, clase.substring(clase.lastIndexOf('.') + 1), clase, "black");
        return elemento;
    }

    /**
     * Clears first so rows of the previous element do not remain. A caret at 0 shows the man page
     * from its top.
     */
    static void putinfo(EngineElement elemento) {
        reiniciarinfo();
        Info_jTextArea1.setText(elemento.gettext());
        Info_jTextArea1.setCaretPosition(0);
        for (String[] fila : elemento.getparametros()) {
            parametros_modelo.addRow(fila);
        }
    }

    static void reiniciarinfo() {
        Info_jTextArea1.setText("");
        parametros_modelo.setRowCount(0);
    }

    static String get_engine_name() {
        return Nombre_jTextField1.getText();
    }

    /**
     * Writes pasar_aXML as it is, since it already holds its XML declaration.
     */
    static void guardar_XML() {
        File fichero = GUI.chooseFile("Engine XML files", new String[]{"xml"});
        if (fichero != null) {
            try {
                // Files.writeString writes UTF-8 and, with no options, creates the file or
                // overwrites an existing one.
                Files.writeString(fichero.toPath(), ListaElementos.pasar_aXML());
            } catch (Exception ex) {
                GUI.exceptionErrorMessage(ex);
            }
        }
    }

    /**
     * Adds the engine's elements in file order, processors in a column with the buffers between
     * them (a default buffer where the engine has none). An unknown class becomes the unknown
     * processor error, and it takes the buffer before it (or, first in the engine, the one after it)
     * as an unnecessary buffer error, so that the chain that is written still joins processors with
     * one buffer.
     */
    static void importar(File fichero) throws Exception {
        // Unreadable or malformed files throw out of importar to the caller.
        Element engine = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fichero).getDocumentElement();
        // getAttribute returns an empty string for a missing attribute, so an engine without a
        // name leaves the field empty.
        Nombre_jTextField1.setText(engine.getAttribute("name"));
        NodeList nodos = engine.getChildNodes();
        LinkedList<EngineElement> cadena = ListaElementos.getCadena();
        // True right after a valid processor; it decides whether a buffer joins two processors or
        // is an error.
        boolean despues_de_procesador = false;
        // Next free row: each processor and each accepted buffer takes 40 pixels of height.
        int y = 20;
        for (int i = 0; i < nodos.getLength(); i++) {
            // Whitespace text and comment nodes between the elements are skipped.
            if (!(nodos.item(i) instanceof Element)) {
                continue;
            }
            Element nodo = (Element) nodos.item(i);
            // Where a processor follows a processor, the engine joins them with a default Buffer.
            boolean sin_buffer = despues_de_procesador && !nodo.getTagName().equals("Buffer");
            if (nodo.getTagName().equals("Buffer") || sin_buffer) {
                String[][] parametros = sin_buffer ? new String[][]{{"size", "" + Buffer.DEFAULT_SIZE}, {"blocking", "" + Buffer.DEFAULT_WRITE_BLOCKING}}
                        : new String[][]{{"size", nodo.getAttribute("size")}, {"blocking", nodo.getAttribute("blocking")}};
                // A buffer is centred under the processor column, since processors sit at x 20.
                // One that follows no processor, because it is first in the engine or a second
                // buffer in a row, is named Error Buffer. It is not drawn and takes no row.
                ListaElementos.add_element_from_source(ListaElementos.ancho_rectangulo / 2 + 20, y + ListaElementos.alto_rectangulo / 2, despues_de_procesador ? "Buffer" : "Error Buffer", "Buffer", parametros, texto_buffer);
                y = despues_de_procesador ? y + 40 : y;
                despues_de_procesador = false;
                if (!sin_buffer) {
                    continue;
                }
            }
            String clase = nodo.getAttribute("className");
            // Plugins are keyed with # in place of dots, so a.b.C is looked up as a#b#C.
            Processor p = PluginManager.getProcessors().get(clase.replace('.', '#'));
            // getElementsByTagName finds param elements at any depth under the node, in document
            // order.
            NodeList params = nodo.getElementsByTagName("param");
            String[][] parametros = new String[params.getLength()][2];
            for (int j = 0; j < parametros.length; j++) {
                parametros[j][0] = ((Element) params.item(j)).getAttribute("name");
                parametros[j][1] = ((Element) params.item(j)).getAttribute("value");
            }
            if (p != null) {
                ListaElementos.add_element_from_source(20, y, clase.substring(clase.lastIndexOf('.') + 1), clase, parametros, p.getManPage());
                y = y + 40;
                despues_de_procesador = true;
            } else {
                // Trace for P1, X, P2 with X unknown. P1 sits at y 20, and X first gets a default
                // Buffer in row 60, which is renamed Error Buffer here. y goes back to 60 and the
                // flag is set, so P2 gets a new default Buffer at 60 and sits at 100. The drawn
                // chain is P1, Buffer, P2.
                if (!cadena.isEmpty() && cadena.getLast().getProperty("nombre").equals("Buffer")) {
                    cadena.getLast().setProperty("nombre", "Error Buffer");
                    y = y - 40;
                    despues_de_procesador = true;
                }
                // The man page holds only the class line, and the name contains Error, so dibujar
                // skips this element.
                ListaElementos.add_element_from_source(20, y, "Error: unknown processor", clase, parametros, "\nPROCESSOR: " + clase + "  \n");
            }
        }
    }

    // Variables declaration - do not modify
    static JComboBox Color_jComboBox1 = new JComboBox(colores);
    /**
     * Starts unchecked, matching the check box, whose listener is the only code here that changes
     * it.
     */
    static boolean insertar_parametros = false;
    /**
     * Default engine name until importar or the user replaces it.
     */
    private static JTextField Nombre_jTextField1 = new JTextField("engine");
    private static JTextArea Info_jTextArea1 = new JTextArea();
    /**
     * Only the Value column is editable, so the parameter names in column 0 stay as the element
     * gave them.
     */
    private static DefaultTableModel parametros_modelo = new DefaultTableModel(new String[]{"Parameter", "Value"}, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    private static JTable Parametros_jTable1 = new JTable(parametros_modelo);
    private JButton Abajo_jButton1;
    private JButton Arriba_jButton1;
    private JButton Borrar_jButton1;
    private JPanel Botones_jPanel1;
    private JLabel Color_jLabel1;
    private JPanel Controles_jPanel1;
    private JPanel Dibujo_jPanel1;
    private JScrollPane Dibujo_jScrollPane1;
    private JButton Eliminar_jButton1;
    private JButton Guardar_jButton1;
    private JSplitPane Info_jSplitPane1;
    private JScrollPane Info_jScrollPane1;
    private JCheckBox Insertar_jCheckBox1;
    private JLabel Nombre_jLabel1;
    private JScrollPane Parametros_jScrollPane1;
    private JButton Ver_jButton1;
    // End of variables declaration
}
