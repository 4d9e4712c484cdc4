package weaver.general;

/**
 * Stands in for the e-cology platform class weaver.general.Util (the host is not rebuilt).
 */
public class Util {

    public static String null2String(Object o) {
        return o == null ? "" : o.toString();
    }

    /** -1 when the text is not an int, as e-cology does. */
    public static int getIntValue(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return -1;
        }
    }

    public static double getDoubleValue(String v, int defaultValue) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Screen-encoding helper: the text comes back unchanged. */
    public static String fromScreen2(String s, int language) {
        return null2String(s);
    }

    /**
     * Multi-language text looks like {@code ~`~`7 中文`~`8 English`~`~}: returns the part of the language
     * (7 Chinese, 8 English), else the Chinese part; any other text comes back as is.
     */
    public static String formatMultiLang(String text, String language) {
        if (text == null || !text.startsWith("~`~`") || !text.endsWith("`~`~") || text.length() < 8) {
            return null2String(text);
        }
        String chinese = null;
        for (String part : text.substring(4, text.length() - 4).split("`~`")) {
            int space = part.indexOf(' ');
            String lang = space < 0 ? part : part.substring(0, space);
            String value = space < 0 ? "" : part.substring(space + 1);
            if (lang.equals(language)) {
                return value;
            }
            if ("7".equals(lang)) {
                chinese = value;
            }
        }
        return chinese != null ? chinese : text;
    }
}
