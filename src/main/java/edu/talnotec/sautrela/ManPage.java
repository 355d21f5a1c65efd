package edu.talnotec.sautrela;

/**
 * The manual text of a command: its name and description, the synopsis, then each option or
 * argument with its explanation.
 */
public class ManPage {

    private final Class<?> c;
    private final String description;
    private final String[] usage;

    /**
     * @param usage the synopsis, then option/explanation pairs
     */
    public ManPage(Class<?> c, String description, String... usage) {
        this.c = c;
        this.description = description;
        this.usage = usage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME\n    ").append(c.getSimpleName()).append(" - ").append(description).append("\n\n");
        sb.append("SYNOPSIS\n    ").append(c.getSimpleName());
        if (usage.length > 0 && !usage[0].isEmpty()) {
            sb.append(' ').append(usage[0]);
        }
        sb.append("\n");
        if (usage.length > 1) {
            sb.append("\nOPTIONS\n");
            for (int i = 1; i + 1 < usage.length; i += 2) {
                sb.append("    ").append(usage[i]).append("\n        ").append(usage[i + 1]).append("\n");
            }
        }
        sb.append("\nCLASS\n    ").append(c.getName()).append("\n");
        return sb.toString();
    }
}
