package weaver.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stands in for the e-cology platform class weaver.common.DateUtil (the host is not rebuilt).
 */
public class DateUtil {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
