package weaver.systeminfo;

import weaver.conn.RecordSet;

/**
 * Stands in for the e-cology platform class weaver.systeminfo.SystemEnv (the host is not rebuilt):
 * label texts from htmllabelinfo.
 */
public class SystemEnv {

    public static String getHtmlLabelName(int id, int language) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelname from htmllabelinfo where indexid = ? and languageid = ?", id, language);
        return rs.next() ? rs.getString("labelname") : "";
    }
}
