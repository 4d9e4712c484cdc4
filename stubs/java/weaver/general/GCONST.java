package weaver.general;

/**
 * Stands in for the e-cology platform class weaver.general.GCONST (the host is not rebuilt): server root and name.
 */
public class GCONST {
    private static String rootPath = "";
    private static String serverName = "";

    public static void setRootPath(String path) {
        rootPath = path;
    }

    public static void setServerName(String name) {
        serverName = name;
    }
}
