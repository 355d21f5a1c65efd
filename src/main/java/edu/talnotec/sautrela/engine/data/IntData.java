/*
 * Data that holds an int vector, such as a block of audio samples; toXML writes it in the
 * space-separated form that the String constructor parses back.
 */
package edu.talnotec.sautrela.engine.data;

public class IntData extends Data {

    private static final long serialVersionUID = 1L;

    public int[] value;

    public IntData(int[] value) {
        this.value = value;
    }

    /**
     * @param value the numbers separated by white space
     */
    public IntData(String value) {
        String[] v = value.trim().isEmpty() ? new String[0] : value.trim().split("\\s+");
        this.value = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            this.value[i] = Integer.parseInt(v[i]);
        }
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<IntData value=\"");
        // Example: value {3, -1} gives <IntData value="3 -1"/>, and an empty array gives value="".
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : " ").append(value[i]);
        }
        return sb.append("\"/>").toString();
    }
}
