/*
 * Keeps the engine chain as one static list of EngineElement entries and edits it in response to
 * canvas actions: adding, hit-testing, dragging, deleting and reordering entries. It also
 * serialises the chain to Engine XML. The list alternates processors and Buffer entries (P B P B
 * P). Entries whose name contains Error are passed over in steps of 2 to reach the next real
 * neighbour. add inserts a processor and creates missing buffers, while desplazar and eliminar
 * re-centre buffers between their neighbours. Most edits act on the entry whose seleccionado is
 * true, so seleccionar must run first.
 */
package edu.talnotec.sautrela.app.mdi;

import java.util.Date;
import java.util.LinkedList;

/**
 * Esta clase es una lista sobre la cual se aplican todas las acciones sobre los distintos elementos del JInternalFrame
 * o elementos de EngineElement
 */
public class ListaElementos {

    /**
     * The single chain for the whole program; every method mutates this list directly.
     */
    private static LinkedList<EngineElement> cadena = new LinkedList();
    /**
     * Processor rectangles are 160 by 20 with the stored position at the top-left corner, so their
     * centre is position plus (80, 10).
     */
    static final int alto_rectangulo = 20;
    static final int ancho_rectangulo = 160;
    /**
     * Half-width of the square hit area around a buffer's stored point in seleccionar.
     */
    static final int diametro_buffer = 16;

    /**
     * Appends to the end without add's nearest-neighbour search, and no buffers are created here.
     * setparametros keeps a name only if the element from getEngineElement(texto) already carries
     * its _por_defecto default.
     */
    static void add_element_from_source(int x, int y, String nombre, String clase, String parametros2[][], String texto) {//se utiliza cuando se importa ficheros desde el Panel

        EngineElement esteelemento = PanelEngineBuilder1.getEngineElement(texto);
        esteelemento.quitarseleccion();


        esteelemento.setparametros(parametros2, nombre, clase, "black");
        esteelemento.settext(texto);
        esteelemento.setposicion(x, y);
        cadena.add(esteelemento);
        // The hit-test first clears every existing selection, then selects whatever lies at (x,
        // y).
        seleccionar(x, y);


    }

    static void delete() {

        cadena.clear();

    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the chain.
     */
    static LinkedList getCadena() {
        return cadena;
    }

    /**
     * Places the element supplied by JInternalFrameEngineBuilder1.getElement() at (x, y), chooses
     * a slot near the closest processor or pair of processors, then fills gaps with buffers.
     */
    static void add(int x, int y) {

        EngineElement esteelemento = JInternalFrameEngineBuilder1.getElement();

        esteelemento.setposicion(x, y);
        double distancia, distanciax = 0, distanciay = 0, distancia1 = 0, distancia2 = 0;
        double[] masproximo = new double[2];
        boolean ultimo = true;

        // A chain of one needs no buffer, so the first element goes in alone.
        if (cadena.isEmpty()) {

            cadena.add(esteelemento);

        } else {

            boolean final_errores = false;
            masproximo[0] = 0;
            // masproximo holds {insertion index, best score}; starting the score at MAX_VALUE lets
            // the first candidate win.
            masproximo[1] = Double.MAX_VALUE;

            for (int i = 0; i < cadena.size(); i++) {
                // final_errores is set only when the last entry is an error, and it later rules
                // out appending at the end.
                if (i == cadena.size() - 1 && cadena.get(i).getProperty("nombre").contains("Error")) {
                    final_errores = true;//cuando ver¡ifica que el ultimo es un error y el usuario está agregando más elementos fuera de la cadena principal
                }
                // Only processors are candidates; buffers and error entries are skipped.
                if (!cadena.get(i).getProperty("nombre").equalsIgnoreCase("Buffer") && !cadena.get(i).getProperty("nombre").contains("Error")) {

                    // Distances are measured from the stored top-left corner, not the rectangle
                    // centre.
                    distanciax = cadena.get(i).getposicion()[0] - x;
                    distanciay = cadena.get(i).getposicion()[1] - y;

                    // In a P B P chain processors sit at even indices, so i % 4 alternates them
                    // between distancia2 (0, 4, 8) and distancia1 (2, 6). The two variables
                    // therefore hold the latest two processors' distances.
                    if (i % 4 != 0) {
                        distancia1 = Math.sqrt(distanciax * distanciax + distanciay * distanciay);
                    } else {
                        distancia2 = Math.sqrt(distanciax * distanciax + distanciay * distanciay);
                    }
                    // Below index 2 only element 0 has been measured, so it scores alone. Later
                    // candidates score the mean distance to the pair ending at i, which measures
                    // closeness to the gap between them.
                    if (i < 2) {
                        distancia = distancia2;
                    } else {
                        distancia = (distancia1 + distancia2) / 2;
                    }

                    // Besides the pair mean, the last processor may score its own distance alone,
                    // and ultimo records whether that solo score won.
                    if ((i > 1) && (i == cadena.size() - 1)) {//diferencia el ultimo de los demas (si calcula con la entrada del ultimo buffer mete el elemento fuera de orden)
                        ultimo = false;
                        if (i % 4 != 0) {
                            if (distancia1 < distancia) {
                                distancia = distancia1;
                                ultimo = true;
                            }

                        } else {
                            if (distancia2 < distancia) {
                                distancia = distancia2;
                                ultimo = true;
                            }
                        }
                    }


                    // Strict less-than keeps the earlier candidate on ties.
                    if (distancia < masproximo[1]) {
                        masproximo[0] = i + 1;//+1 por que me interesa la siguiente posicion de insercion
                        masproximo[1] = distancia;//la distancia media al que esta mi posicion

                    }
                }
            }

            // Index 1 means the element goes after the first one. Otherwise it goes after element
            // i (i+1) when the last processor alone won, or before it (i-1) when a pair won or the
            // chain ends in an error.
            int posicion = 0;

            // Example: in P0 B1 P2 with the click 50 from P0 and 100 from P2, P0 scores 50, the
            // pair 75 and P2 alone 100. masproximo[0] stays 1, giving P0 N B1 P2.
            if (masproximo[0] == 1) {
                posicion = (int) masproximo[0];
            } else {

                // Example: in the same chain with the click 100 from P0 and 30 from P2, P2 alone
                // scores 30 and wins with masproximo[0] equal to the size 3, so the element is
                // appended.
                if (ultimo && !final_errores && masproximo[0] == cadena.size()) {
                    posicion = (int) masproximo[0];
                } else {
                    // A pair won, and index i-1 is the buffer between that pair. Inserting there
                    // puts the element between the two processors, e.g. 3 - 2 = 1 in P0 B1 P2.
                    posicion = (int) masproximo[0] - 2;
                }

            }

            cadena.add(posicion, esteelemento);

            // The bound re-reads the size each pass, so buffers inserted here extend the scan.
            // After an insertion at i+1, the next pass lands on that new buffer.
            for (int i = 0; i < cadena.size() - 1; i++) {
                int siguiente = i + 1;
                // After a real entry followed by error entries, siguiente moves past them so the
                // buffer links the real neighbours.
                if (!cadena.get(i).getProperty("nombre").contains("Error") && cadena.get(i + 1).getProperty("nombre").contains("Error")) {
                    // This loop stops at the next entry that is not an error, or at the last index.
                    while (cadena.get(siguiente).getProperty("nombre").contains("Error") && siguiente != cadena.size() - 1) {
                        siguiente++;
                    }
                }


                // A buffer goes only between two entries that are not buffers, never in front of
                // an error entry. In P0 N B1 P2 this adds one at index 1, giving P0 B N B1 P2.
                if (!cadena.get(i).getProperty("nombre").contains("Buffer") && !cadena.get(siguiente).getProperty("nombre").contains("Buffer") && !cadena.get(siguiente).getProperty("nombre").contains("Error")) {

                    // The point is the midpoint of the two rectangle centres with integer
                    // division. For example, x at 0 and 200 gives (80 + 280) / 2 = 180, and y at 0
                    // and 40 gives (10 + 50) / 2 = 30.
                    EngineElement elementobuffer = new EngineElement();

                    // el buffer se coloca en el punto medio entre los centros de los dos elementos que une
                    elementobuffer.setposicion((cadena.get(i).getposicion()[0] + ancho_rectangulo / 2 + (cadena.get(siguiente).getposicion()[0]) + ancho_rectangulo / 2) / 2, (cadena.get(i).getposicion()[1] + alto_rectangulo / 2 + (cadena.get(siguiente).getposicion()[1]) + alto_rectangulo / 2) / 2);

                    // Every generated buffer gets blocking=true and size=10. They are registered
                    // as defaults first so that setparametros accepts them.
                    String parametros[][] = new String[2][2];
                    parametros[0][0] = "blocking";
                    parametros[0][1] = "true";
                    parametros[1][0] = "size";
                    parametros[1][1] = "10";

                    elementobuffer.setparametros_por_defecto(parametros);
                    elementobuffer.setparametros(parametros, "Buffer", "Buffer", "red");
                    elementobuffer.quitarseleccion();
                    elementobuffer.settext(PanelEngineBuilder1.texto_buffer);
                    // Inserting at siguiente places the buffer just before the right-hand
                    // neighbour, after any skipped error entries.
                    cadena.add(siguiente, elementobuffer);


                }



            }



            // The old buffer now at posicion + 2 still sits between the two former neighbours, so
            // it is re-centred between the new element and the entry after it. In P0 B N B1 P2, B1
            // moves to between N and P2. After an append the test fails and nothing moves.
            if (posicion + 1 < cadena.size() - 1) {
                cadena.get(posicion + 2).setposicion((cadena.get(posicion + 1).getposicion()[0] + ancho_rectangulo / 2 + (cadena.get(posicion + 3).getposicion()[0]) + ancho_rectangulo / 2) / 2, (cadena.get(posicion + 1).getposicion()[1] + alto_rectangulo / 2 + (cadena.get(posicion + 3).getposicion()[1]) + alto_rectangulo / 2) / 2);
            }


        }

    }

    /**
     * Returns the last selected entry in list order, or null when none is selected.
     */
    static EngineElement seleccionado() {
        EngineElement elemento1 = null;
        for (int j = 0; j < cadena.size(); j++) {
            if (cadena.get(j).getProperty("seleccionado").equalsIgnoreCase("true")) {

                elemento1 = cadena.get(j);

            }
        }
        return elemento1;
    }

    /**
     * Clears all selections, then selects the entry under (x, y) and pushes its data and color to
     * PanelEngineBuilder1.
     */
    static void seleccionar(int x, int y) {
        double distanciax = 0, distanciay = 0;
        double[] masproximo = new double[2];
        masproximo[0] = Double.MAX_VALUE;
        masproximo[1] = Double.MAX_VALUE;

        EngineElement element1;
        for (int j = 0; j < cadena.size(); j++) {
            if (cadena.get(j).getProperty("seleccionado").equalsIgnoreCase("true")) {

                cadena.get(j).quitarseleccion();

            }
            // Called inside the loop, so it runs once per entry and never on an empty chain.
            PanelEngineBuilder1.reiniciarinfo();
        }

        for (int i = 0; i < cadena.size(); i++) {



            // Error entries can never be selected.
            if (!cadena.get(i).getProperty("nombre").contains("Error")) {

                if (!cadena.get(i).getProperty("nombre").equalsIgnoreCase("Buffer")) {
                    // Processors are hit inside their rectangle measured from its centre;
                    // Math.sqrt(d*d) is just |d|. A processor at (100, 50) has centre (180, 60),
                    // so a click at (250, 65) is 70 and 5 away and hits.
                    distanciax = cadena.get(i).getposicion()[0] + ancho_rectangulo / 2 - x;
                    distanciay = cadena.get(i).getposicion()[1] + alto_rectangulo / 2 - y;
                    if (Math.sqrt(distanciax * distanciax) < ancho_rectangulo / 2 && Math.sqrt(distanciay * distanciay) < alto_rectangulo / 2) {
                        // A later hit overwrites an earlier one, so where areas overlap the entry
                        // further along the list wins.
                        masproximo[0] = i;

                    }

                } else {
                    // Buffers are hit within 16 on each axis of their stored point, a square
                    // rather than a circle.
                    distanciax = cadena.get(i).getposicion()[0] - x;
                    distanciay = cadena.get(i).getposicion()[1] - y;
                    if (Math.sqrt(distanciax * distanciax) < diametro_buffer && Math.sqrt(distanciay * distanciay) < diametro_buffer) {
                        masproximo[0] = i;

                    }

                }
            }

        }

        // MAX_VALUE here means nothing was hit, and the chain stays with no selection.
        if (masproximo[0] != Double.MAX_VALUE) {
            element1 = cadena.get((int) masproximo[0]);
            PanelEngineBuilder1.putinfo(element1);
            element1.setseleccionado();
            PanelEngineBuilder1.Color_jComboBox1.setSelectedItem(element1.getProperty("color"));

        }
    }

    /**
     * Drags the selected processor so its centre lands on (x, y), then moves the buffer on each
     * side. A selected Buffer does not move.
     */
    static void desplazar(int x, int y) {

        EngineElement element1 = null;
        int posicion = -1;


        // Every entry is scanned, so the last selected one wins.
        for (int j = 0; j < cadena.size(); j++) {

            if (cadena.get(j).getProperty("seleccionado").equalsIgnoreCase("true")) {

                element1 = cadena.get(j);
                posicion = j;

            }
        }

        if ((posicion != -1) && !cadena.get(posicion).getProperty("nombre").equalsIgnoreCase("Buffer")) {

            element1.setposicion(x - ancho_rectangulo / 2, y - alto_rectangulo / 2);

            // Left side: step back by 2 from the adjacent slots, past error entries, to find the
            // buffer and the processor before it.
            if (posicion != 0) {
                int pos_buffer = posicion - 1;
                while (pos_buffer > 0 && cadena.get(pos_buffer).getProperty("nombre").contains("Error")) {
                    pos_buffer = pos_buffer - 2;

                }

                int pos_element = posicion - 2;
                while (pos_element > 1 && cadena.get(pos_element).getProperty("nombre").contains("Error")) {
                    pos_element = pos_element - 2;
                }

                // Only a buffer at index 1 or later is moved. It is set to the average of the
                // neighbour's stored coordinates and (x + 80, y + 10).
                if (pos_buffer > 0) {
                    cadena.get(pos_buffer).setposicion((cadena.get(pos_element).getposicion()[0] + (x + ancho_rectangulo / 2)) / 2, (cadena.get(pos_element).getposicion()[1] + (y + alto_rectangulo / 2)) / 2);
                }
            }
            // Mirrors the left side, with bounds checked against the size, since the last entry
            // has nothing after it to move.
            if (posicion != cadena.size() - 1) {

                int pos_buffer = posicion + 1;
                while (pos_buffer < cadena.size() - 1 && cadena.get(pos_buffer).getProperty("nombre").contains("Error")) {
                    pos_buffer = pos_buffer + 2;
                }

                int pos_element = posicion + 2;
                while (pos_element < cadena.size() - 2 && cadena.get(pos_element).getProperty("nombre").contains("Error")) {
                    pos_element = pos_element + 2;
                }

                if (pos_element < cadena.size() && pos_buffer < cadena.size()) {
                    cadena.get(pos_buffer).setposicion((cadena.get(pos_element).getposicion()[0] + (x + ancho_rectangulo / 2)) / 2, (cadena.get(pos_element).getposicion()[1] + (y + alto_rectangulo / 2)) / 2);


                }

            }

        }
    }

    /**
     * Builds the XML text in one pass over the chain, in list order.
     */
    static String pasar_aXML() {
        Date fecha = new Date();//Con esto crearemos la fecha actual

        final StringBuffer textoxml = new StringBuffer();


        textoxml.append("<?xml version=\"1.0\" encoding= \"utf-8\"?>\n");
        // The header comment embeds the current time, so two exports of the same chain differ.
        textoxml.append("<!-- Engine configurada con Sautrela EngineBuilder (c)Laura Gomez 2009 \n Fecha: " + fecha + " -->\n\n");
        textoxml.append("<Engine name=\"");
        textoxml.append((PanelEngineBuilder1.get_engine_name()));
        textoxml.append("\">\n\n");


        for (int i = 0; i < cadena.size(); i++) {

            // Output is chosen by the exact nombre value, ignoring case: Buffer, Error Buffer and
            // Error: unknown processor are special. Everything else becomes a DataProcessor named
            // by its clase property.
            if (cadena.get(i).getProperty("nombre").equalsIgnoreCase("Buffer")) {
                // Buffer parameters become attributes, such as blocking and size, in the hash
                // order of getparametros.
                String[][] parametroselementobuffer = cadena.get(i).getparametros();
                textoxml.append("\t<Buffer ");
                for (int j = 0; j < parametroselementobuffer.length; j++) {
                    textoxml.append(parametroselementobuffer[j][0].toString() + "=\"" + parametroselementobuffer[j][1].toString() + "\" ");
                }
                textoxml.append("/>\n\n");
            } else if (cadena.get(i).getProperty("nombre").equalsIgnoreCase("Error Buffer")) {
                String[][] parametroselementobuffer = cadena.get(i).getparametros();
                // An Error Buffer is written inside an XML comment, so its values stay in the text
                // but not as an element.
                textoxml.append("<!--Error: unnecesary Buffer ");
                for (int j = 0; j < parametroselementobuffer.length; j++) {
                    textoxml.append(parametroselementobuffer[j][0].toString() + "=\"" + parametroselementobuffer[j][1].toString() + "\" ");
                }
                textoxml.append("-->\n\n");
            } else if (cadena.get(i).getProperty("nombre").equalsIgnoreCase("Error: unknown processor")) {
                textoxml.append("<!--Error: unknown processor -->\n\n");

            } else {

                textoxml.append("\t<DataProcessor className=\"" + (cadena.get(i).getProperty("clase")).toString());


                boolean error = false;
                String parametros_erroneos[][] = null;
                // Error rows are fetched only when present, and error stays false otherwise, so
                // parametros_erroneos is read only when set.
                if (cadena.get(i).getparametros_erroneos().length > 0) {
                    error = true;
                    parametros_erroneos = cadena.get(i).getparametros_erroneos();
                }
                String[][] parametroselementodataprocessor = cadena.get(i).getparametros();
                if (parametroselementodataprocessor.length > 0) {
                    if (PanelEngineBuilder1.insertar_parametros) {//siempre se insertaran cerrando el data processor despues de haber insertado todos los parametros
                        textoxml.append("\">\n");
                        for (int j = 0; j < parametroselementodataprocessor.length; j++) {
                            textoxml.append("\t\t<param name=\"" + parametroselementodataprocessor[j][0].toString() + "\" value=\"" + parametroselementodataprocessor[j][1].toString() + "\" />\n");
                        }
                        if (error) {
                            for (int j = 0; j < parametros_erroneos.length; j++) {
                                textoxml.append("<!--" + parametros_erroneos[j][0].toString() + "\" value=\"" + parametros_erroneos[j][1].toString() + "\" -->\n");
                            }
                        }
                        textoxml.append("\t</DataProcessor>\n\n");
                    } else {//se insertaran solo si no es el mismo valor que el valor por defecto y si son iguales se cerrará inmediatamente

                        // primera delays closing the start tag until the first non-default
                        // parameter. For example, size=20 against size_por_defecto=10 opens the
                        // tag and is written, while size=10 is skipped.
                        boolean primera = true;
                        for (int j = 0; j < parametroselementodataprocessor.length; j++) {
                            if (cadena.get(i).equals_parametro_por_defecto(parametroselementodataprocessor[j][0], parametroselementodataprocessor[j][1])) {//devuelve si es igual a diferente del parametro por defecto
                            } else {
                                if (primera) {
                                    textoxml.append("\">\n");
                                    primera = false;
                                }

                                textoxml.append("\t\t<param name=\"" + parametroselementodataprocessor[j][0].toString() + "\" value=\"" + parametroselementodataprocessor[j][1].toString() + "\" />\n");

                            }
                        }
                        if (error) {
                            for (int j = 0; j < parametros_erroneos.length; j++) {
                                textoxml.append("<!--" + parametros_erroneos[j][0].toString() + "\" value=\"" + parametros_erroneos[j][1].toString() + "\" -->\n");
                            }
                        }
                        // If no parameter differed, the start tag is closed as an empty element.
                        if (primera) {
                            textoxml.append("\"/>\n\n");
                        } else {
                            textoxml.append("\t</DataProcessor>\n\n");
                        }
                    }
                } else {
                    // A processor without parameters is written self-closing, and its error rows
                    // are not written.
                    textoxml.append("\"/>\n\n");
                }
            }
        }
        textoxml.append("</Engine>\n");

        return textoxml.toString();

    }

    /**
     * Removes the selected entry and one adjacent buffer so the alternation holds, then re-centres
     * every buffer. Deleting P2 from P0 B1 P2 B3 P4 removes P2, then B3 as it slides into slot j,
     * leaving P0 B1 P4.
     */
    static void eliminar() {
        for (int j = 0; j <
                cadena.size(); j++) {
            if (cadena.get(j).getProperty("seleccionado").equalsIgnoreCase("true")) {
                cadena.remove(j);
                boolean eliminado = false;
                // If the entry now at j is not an error, it is dropped. Otherwise the search steps
                // by 2 past error entries and drops the first other entry found.
                if (cadena.size() != 0 && j != cadena.size()) {
                    if (!cadena.get(j).getProperty("nombre").contains("Error")) {
                        cadena.remove(j);
                        eliminado = true;
                    } else {
                        int k = j + 2;

                        while (k < cadena.size() && cadena.get(k).getProperty("nombre").contains("Error")) {
                            k = k + 2;
                        }
                        if (k < cadena.size()) {
                            cadena.remove(k);
                            eliminado = true;
                        }
                    }
                }
                // When nothing after it was removed, or the removed entry was last, the preceding
                // buffer goes instead. Deleting P4 from P0 B1 P2 B3 P4 leaves j equal to the size,
                // so B3 is removed.
                if (j > 0 && (cadena.size() == 0 || j == cadena.size() || !eliminado)) {


                    //cadena anterior
                    if (cadena.size() != 0 && cadena.get(j - 1).getProperty("nombre").equals("Buffer")) {
                        cadena.remove(j - 1);
                    } else if (cadena.size() != 0 && cadena.get(j - 1).getProperty("nombre").contains("Error")) {
                        // After an error entry, step back by 2 past error entries and remove the
                        // first other entry, but only at an index above 0.
                        int k = j - 2;
                        while (k < cadena.size() && k >= 0 && cadena.get(k).getProperty("nombre").contains("Error")) {
                            k = k - 2;
                        }
                        if (k > 0) {
                            cadena.remove(k);
                        }
                    }
                }
            }
        }
        for (int j = 0; j <
                cadena.size(); j++) {//al eliminar un buffer recoloca los demas

            // Each Buffer is placed at the midpoint of the centres of the nearest non-error
            // entries on either side, found by stepping by 2.
            if (cadena.get(j).getProperty("nombre").equalsIgnoreCase("Buffer")) {
                int anterior = j - 1;
                while
                        (anterior >= 0 && cadena.get(anterior).getProperty("nombre").contains("Error")) {
                    anterior = anterior - 2;
                }
                int siguiente = j + 1;

                while
                        (siguiente < cadena.size() - 2 && cadena.get(siguiente).getProperty("nombre").contains("Error")) {
                    siguiente = siguiente + 2;
                }

                cadena.get(j).setposicion((cadena.get(anterior).getposicion()[0] + ancho_rectangulo / 2 + (cadena.get(siguiente).getposicion()[0]) + ancho_rectangulo / 2) / 2, (cadena.get(anterior).getposicion()[1] + alto_rectangulo / 2 + (cadena.get(siguiente).getposicion()[1]) + alto_rectangulo / 2) / 2);


            }
        }
    }

    /**
     * Swaps the selected processor with the nearest non-error processor above (arriba) or below,
     * trading list slots and coordinates. The buffer between them keeps its point. Returns true
     * only when a swap happened.
     */
    static boolean changeelementposition(boolean arriba) {
        EngineElement element1 = null;
        int posicion = -1;

        int[] xey = new int[2];
        // Precondition: some entry is selected; the scan stops at the first one and has no bound
        // of its own.
        while (element1 == null) {
            posicion++;
            if (cadena.get(posicion).getProperty("seleccionado").equalsIgnoreCase("true")) {

                element1 = cadena.get(posicion);
            }
        }
        // A selected Buffer, or a chain of one entry, is never moved.
        if (!element1.getProperty("nombre").equalsIgnoreCase("Buffer") && cadena.size() != 1) {
            int posicion_a_insertar;
            if (arriba) {
                xey = element1.getposicion();
                posicion_a_insertar = posicion - 2;
                while (posicion_a_insertar >= 0 && cadena.get(posicion_a_insertar).getProperty("nombre").contains("Error")) {
                    posicion_a_insertar = posicion_a_insertar - 2;
                }
                if (posicion_a_insertar < 0) {
                    return false;
                }
                // Coordinates are exchanged first, so each processor appears where the other was
                // drawn.
                element1.setposicion(cadena.get(posicion_a_insertar).getposicion()[0], cadena.get(posicion_a_insertar).getposicion()[1]);
                cadena.get(posicion_a_insertar).setposicion(xey[0], xey[1]);
                // Example: in T b E with E at 2 and target 0, remove(2) and add(0) give E T b,
                // then remove(1) and add(2) give E b T.
                element1 = cadena.remove(posicion);
                cadena.add(posicion_a_insertar, element1);
                element1 = cadena.remove(posicion_a_insertar + 1);
                cadena.add(posicion, element1);
                return true;
            } else if (!arriba) {
                xey = element1.getposicion();
                posicion_a_insertar = posicion + 2;
                while (posicion_a_insertar < cadena.size() && cadena.get(posicion_a_insertar).getProperty("nombre").contains("Error")) {
                    posicion_a_insertar = posicion_a_insertar + 2;
                }
                if (posicion_a_insertar >= cadena.size()) {
                    return false;
                }
                element1.setposicion(cadena.get(posicion_a_insertar).getposicion()[0], cadena.get(posicion_a_insertar).getposicion()[1]);
                cadena.get(posicion_a_insertar).setposicion(xey[0], xey[1]);
                // Mirror of the upward case: from E b T with E at 0, the steps give b T E, then T
                // b E.
                element1 = cadena.remove(posicion);
                cadena.add(posicion_a_insertar, element1);
                element1 = cadena.remove(posicion_a_insertar - 1);
                cadena.add(posicion, element1);

                return true;
            }
        }

        return false;
    }

    /**
     * Writes data under the key dataname on the last selected entry, both converted with toString.
     * A selection must exist, since elemento1 otherwise stays null.
     */
    static void changeelementdata(Object data, Object dataname) {
        EngineElement elemento1 = null;
        for (int j = 0; j <
                cadena.size(); j++) {
            if (cadena.get(j).getProperty("seleccionado").equalsIgnoreCase("true")) {
                elemento1 = cadena.get(j);
            }
        }
        elemento1.setProperty(dataname.toString(), data.toString());
    }
}
