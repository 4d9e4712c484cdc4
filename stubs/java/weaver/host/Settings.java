package weaver.host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings of the e-cology stand-in (not a platform class): ecology.properties on the classpath,
 * each key overridable by a Java system property of the same name.
 */
public final class Settings {
    private static final Properties PROPS = new Properties();

    static {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("ecology.properties")) {
            if (in != null) {
                PROPS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Settings() {
    }

    public static String get(String key) {
        return System.getProperty(key, PROPS.getProperty(key, ""));
    }
}
