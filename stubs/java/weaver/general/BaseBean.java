/*
 * Logs through slf4j and reads settings from prop/<name>.properties as UTF-8, giving empty text
 * when the file or key is missing or the read fails.
 */
package weaver.general;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the e-cology platform class weaver.general.BaseBean (the host is not rebuilt):
 * logging, and settings read from prop/&lt;name&gt;.properties on the classpath.
 */
public class BaseBean {
    private static final Logger log = LoggerFactory.getLogger(BaseBean.class);

    public void writeLog(Object msg) {
        log.info(String.valueOf(msg));
    }

    public void writeLog(String className, Object msg) {
        log.info("{} {}", className, msg);
    }

    public void errorLog(String msg, Throwable e) {
        log.error(msg, e);
    }

    public String getPropValue(String name, String key) {
        try (InputStream in = BaseBean.class.getClassLoader().getResourceAsStream("prop/" + name + ".properties")) {
            if (in == null) {
                return "";
            }
            Properties props = new Properties();
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return props.getProperty(key, "");
        } catch (Exception e) {
            log.error("getPropValue " + name + "." + key, e);
            return "";
        }
    }
}
