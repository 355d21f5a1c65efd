package edu.talnotec.sautrela.engine.data;

public class DoubleData extends Data {

    private static final long serialVersionUID = 1L;

    public double[] value;

    public DoubleData(double[] value) {
        this.value = value;
    }

    /**
     * @param value the numbers separated by white space
     */
    public DoubleData(String value) {
        String[] v = value.trim().isEmpty() ? new String[0] : value.trim().split("\\s+");
        this.value = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            this.value[i] = Double.parseDouble(v[i]);
        }
    }

    /**
     * @return the numbers separated by spaces, as the String constructor reads them
     */
    public static String valueText(double[] value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : " ").append(value[i]);
        }
        return sb.toString();
    }

    @Override
    public String toXML() {
        return "<DoubleData value=\"" + valueText(value) + "\"/>";
    }
}
