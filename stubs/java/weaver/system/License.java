package weaver.system;

/**
 * Stands in for the e-cology platform class weaver.system.License (the host is not rebuilt):
 * there is no licence here, so there is no customer id and the check always refuses.
 */
public class License {

    public String getCId() {
        return "";
    }
}
