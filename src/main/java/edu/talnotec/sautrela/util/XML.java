package edu.talnotec.sautrela.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes XML documents in UTF-8, starting with the XML declaration.
 */
public class XML {

    public static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    /**
     * @return a writer on the file, with the XML declaration already written
     */
    public static Writer writer(File file) throws IOException {
        Writer wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        wr.write(HEADER);
        return wr;
    }

    /**
     * Writes the document to the standard output.
     */
    public static void write(String xml) {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        out.print(HEADER);
        out.println(xml);
        out.flush();
    }

    public static void write(File file, String xml) throws IOException {
        try (Writer wr = writer(file)) {
            wr.write(xml);
            wr.write('\n');
        }
    }
}
