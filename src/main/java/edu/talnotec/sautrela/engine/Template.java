/*
 * Loads an engine configuration template from standard input, a URL or a file, and collects its
 * placeholders of the form value="?-option help [default]" into a map keyed by option. It then
 * produces the XML with each placeholder replaced by its default. The constructor does all the
 * loading and parsing, so every Template holds a parsed params map. The getters expose that map,
 * and toEngineXML rewrites the stored text. Any failure to open, read or parse surfaces as
 * MalformedTemplateException.
 */
package edu.talnotec.sautrela.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Template {

    class MalformedTemplateException extends Exception {

        public MalformedTemplateException(String message) {
            super(message);
        }
    }

    public class Param {

        String fullText = null;
        String option;
        String help = null;
        String value = null;
    }
    private String locator = null;
    private String templateString = null;
    private Map<String, Param> params = null;

    public Template(String locator) throws MalformedTemplateException {
        this.locator = locator;
        InputStream is = getInputStream(locator);
        if (is == null) {
            throw new MalformedTemplateException("error opening  \"" + locator + "\"");
        }
        try (is) {
            templateString = getTemplateString(is);
        } catch (IOException ex) {
            throw new MalformedTemplateException("IOException when reading Template: " + locator);
        }
        params = loadTemplateParams(templateString);
    }

    /**
     * Tries "-" for standard input first, then the locator as a URL, then a path to an existing
     * regular file, but only when the locator is not a valid URL. A plain path such as
     * "conf/a.xml" has no protocol, so it reaches the file branch. Null means nothing could be
     * opened, which includes a valid URL whose stream fails.
     */
    private InputStream getInputStream(String locator) {
        if (locator.compareTo("-") == 0) {
            return System.in;
        }
        try {
            return new URL(locator).openStream();
        } catch (MalformedURLException malformedEx) {
            try {
                File f = new File(locator);
                if (f.exists() && f.isFile()) {
                    return new FileInputStream(new File(locator));
                } else {
                    return null;
                }
            } catch (FileNotFoundException notFoundEx) {
                return null;
            }
        } catch (IOException ioEx) {
        }
        return null;
    }

    /**
     * readLine drops line terminators and each line gets a '\n' back, so CRLF text becomes LF and
     * a last line without a terminator gains one. Bytes are decoded with the platform default
     * charset.
     */
    private String getTemplateString(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public Param getParam(String option) {
        return params.get(option);
    }

    public Map<String, Param> getAllParams() {
        return params;
    }

    public Set<String> getOptions() {
        return params.keySet();
    }

    public String getLocator() {
        return locator;
    }
    /**
     * The relaxed pattern finds candidate placeholders (an option followed by its help, up to the
     * first quote that is not escaped; the short form value="?-option" is not one), and each one
     * must also match the strict pattern. For value="?-rate Sampling rate [16000]" the strict
     * groups give help "-rate Sampling rate [16000]", option "rate" and value "16000".
     */
    private static String Param_regex_relaxed = "value=\"\\?-[^\"\\s]+ .*?[^\\\\]\"";
    private static String Param_regex_strict = "value=\"\\?(-(\\S+).*\\[(.*)\\])\"";

    /**
     * TreeMap keeps options sorted. An option may appear several times only with identical text,
     * and the later copy then replaces an equal one.
     */
    private Map<String, Param> loadTemplateParams(String template) throws MalformedTemplateException {
        Map<String, Param> map = new TreeMap<>();
        Pattern strictP = Pattern.compile(Param_regex_strict);
        Matcher m1 = Pattern.compile(Param_regex_relaxed).matcher(template);
        Matcher m2;
        while (m1.find()) {
            m2 = strictP.matcher(m1.group());
            // A candidate without a bracketed default, such as value="?-rate Sampling rate",
            // matches the relaxed pattern but not the strict one, so it is rejected.
            if (!m2.find()) {
                throw new MalformedTemplateException("Syntax error:\n" + m1.group());
            }
            Param p = new Param();
            p.fullText = m1.group();
            p.help = m2.group(1);
            p.option = m2.group(2);
            p.value = m2.group(3);
            Param old = map.put(p.option, p);
            if (old != null && old.fullText.compareTo(p.fullText) != 0) {
                throw new MalformedTemplateException("Duplicated parameters:\n" + old.fullText + "\n" + p.fullText);
            }
        }
        return map;
    }

    /**
     * Each full placeholder, and then each short reference value="?-option" to the same option,
     * becomes value="default". Last, "??-" becomes "?-". The relaxed pattern never matches "??-",
     * so doubling the '?' is how a literal value starting with ?- is kept.
     */
    public String toEngineXML() {
        String xml = templateString;
        for (Param p : params.values()) {
            xml = xml.replace(p.fullText, "value=\"" + p.value + "\"");
            xml = xml.replace("value=\"?-" + p.option + "\"", "value=\"" + p.value + "\"");
        }
        return xml.replace("value=\"??-", "value=\"?-");
    }
}
