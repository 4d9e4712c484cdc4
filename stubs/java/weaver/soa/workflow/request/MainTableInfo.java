package weaver.soa.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.MainTableInfo (the host is not rebuilt).
 */
public class MainTableInfo {
    private final Property[] property;

    public MainTableInfo(Property[] property) {
        this.property = property;
    }

    public Property[] getProperty() {
        return property;
    }
}
