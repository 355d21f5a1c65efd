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

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<DoubleData value=\"");
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : " ").append(value[i]);
        }
        return sb.append("\"/>").toString();
    }
}
