/*
 * Holds one chain element's state as string pairs in a Properties table: position under x and y,
 * name, class, color, selection flag, display text and configuration parameters. Each parameter's
 * default is kept under its name plus _por_defecto. setparametros accepts only names that already
 * have such a default, so setparametros_por_defecto must run first. Unknown names are stored under
 * an Error: Parameter key instead, and getparametros and getparametros_erroneos split the table
 * again by key pattern.
 */
package edu.talnotec.sautrela.app.mdi;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Esta clase almacena toda la información de un elemento de la Engine que se representará en el JInternalFrame
 * además de las funciones que se aplican a dichas propiedades del elemento
 */
public class EngineElement extends Properties {

    /**
     * Coordinates are stored as decimal strings; ListaElementos reads them as a processor's
     * top-left corner but as a buffer's own point.
     */
    public void setposicion(int x, int y) {

        setProperty("x", x + "");
        setProperty("y", y + "");

    }

    /**
     * Throws NumberFormatException when x or y was never set, because parseInt rejects null.
     */
    public int[] getposicion() {

        String posx = getProperty("x");
        String posy = getProperty("y");
        int[] posicion = new int[2];
        posicion[0] = Integer.parseInt(posx);
        posicion[1] = Integer.parseInt(posy);

        return posicion;
    }

    /**
     * Name, class and color are always written, even when parametros is null. A row {size, 10} is
     * stored as size=10 only if size_por_defecto exists. Otherwise the key becomes Error:
     * Parameter size does not exist with a trailing space.
     */
    public void setparametros(String[][] parametros, String nombre, String clase, String color) {
        setProperty("clase", clase);
        setProperty("nombre", nombre);
        setProperty("color", color);

        if (parametros == null) {
            return;
        }
        for (int i = 0; i < parametros.length; i++) {
            if (containsKey(parametros[i][0].concat("_por_defecto"))) {
                setProperty(parametros[i][0], parametros[i][1]);
            } else {
                setProperty("Error: Parameter ".concat(parametros[i][0]).concat(" does not exist "), parametros[i][1]); //TODO devolver mensaje de error
            }
        }


    }

    /**
     * The reserved attribute keys are skipped and the rest are compacted into filtrados, so
     * {blocking, true} becomes blocking_por_defecto=true.
     */
    public void setparametros_por_defecto(String parametros[][]) {//entra un array de parametros y genera la parte del properties con los campos parametro_por_defecto

        int j = 0;
        String[][] filtrados = new String[parametros.length][];
        for (int i = 0; i < parametros.length; i++) {
            if (!parametros[i][0].matches("[xy]") && !parametros[i][0].matches("text") && !parametros[i][0].matches("seleccionado") && !parametros[i][0].matches("nombre") && !parametros[i][0].matches("clase") && !parametros[i][0].matches("color")) {
                filtrados[j] = parametros[i];
                j++;
            }

        }

        // j counts the kept rows; the trailing null slots of filtrados are never read.
        String[][] parametros_por_defecto = new String[j][2];
        for (int l = 0; l < j; l++) {
            parametros_por_defecto[l][0] = filtrados[l][0].concat("_por_defecto");
            parametros_por_defecto[l][1] = filtrados[l][1];
        }


        for (int i = 0; i < parametros_por_defecto.length; i++) {

            setProperty(parametros_por_defecto[i][0], parametros_por_defecto[i][1]);

        }

    }

    /**
     * Two passes: the first counts matches to size the array and the second fills it, so the table
     * must not change in between. Row order follows the hash key enumeration, not insertion order.
     * Any key containing Parameter is excluded.
     */
    public String[][] getparametros() {

        //recorrer el propertie buscando los parametros
        int j = 0;
        Enumeration elementos1 = keys();
        while (elementos1.hasMoreElements()) {
            String pivote = elementos1.nextElement().toString();
            if (!pivote.contains("Parameter") && !pivote.contains("por_defecto") && !pivote.matches("[xy]") && !pivote.matches("text") && !pivote.matches("seleccionado") && !pivote.matches("nombre") && !pivote.matches("clase") && !pivote.matches("color")) {
                j++;
            }
        }

        String[][] parametros = new String[j][2];
        int i = 0;
        Enumeration elementos = keys();
        while (elementos.hasMoreElements()) {
            String pivote = elementos.nextElement().toString();
            if (!pivote.contains("Parameter") && !pivote.contains("por_defecto") && !pivote.matches("[xy]") && !pivote.matches("text") && !pivote.matches("seleccionado") && !pivote.matches("nombre") && !pivote.matches("clase") && !pivote.matches("color")) {
                parametros[i][0] = pivote;
                parametros[i][1] = getProperty(pivote);
                i++;
            }
        }

        return parametros;
    }


    /**
     * Collects the rows setparametros stored under Error: Parameter keys, using the same
     * count-then-fill passes; the result is empty when every name had a default.
     */
    public String[][] getparametros_erroneos() {

        //recorrer el propertie buscando los parametros
        int j = 0;
        Enumeration elementos1 = keys();
        while (elementos1.hasMoreElements()) {
            String pivote = elementos1.nextElement().toString();
            if (pivote.contains("Parameter")) {
                j++;
            }
        }

        String[][] parametros = new String[j][2];
        int i = 0;
        Enumeration elementos = keys();
        while (elementos.hasMoreElements()) {
            String pivote = elementos.nextElement().toString();
            if (pivote.contains("Parameter")) {
                parametros[i][0] = pivote;
                parametros[i][1] = getProperty(pivote);
                i++;
            }
        }

        return parametros;
    }

    //devuelve si es igual o no el parametro que le mandan al por defecto
    public boolean equals_parametro_por_defecto(String nombre_parametro, String parametro) {

        // Requires a stored default for nombre_parametro, since a missing one yields null and this
        // call throws.
        return getProperty(nombre_parametro.concat("_por_defecto")).equals(parametro);
    }

    void quitarseleccion() {
        setProperty("seleccionado", "false");

    }

    void setseleccionado() {

        setProperty("seleccionado", "true");
    }

    boolean estaseleccionado() {

        // Requires seleccionado to have been set by quitarseleccion or setseleccionado beforehand.
        return getProperty("seleccionado").equalsIgnoreCase("true");
    }

    void settext(String texto) {

        setProperty("text", texto);
    }

    String gettext() {

        return getProperty("text");
    }
}
