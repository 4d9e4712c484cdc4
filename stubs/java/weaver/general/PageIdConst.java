package weaver.general;

/**
 * Stands in for the e-cology platform class weaver.general.PageIdConst (the host is not rebuilt):
 * no per-user page sizes are kept, so every list page gets the platform default.
 */
public class PageIdConst {
    private static final String DEFAULT_PAGE_SIZE = "10";

    public static String getPageSize(String pageId, int uid) {
        return DEFAULT_PAGE_SIZE;
    }
}
