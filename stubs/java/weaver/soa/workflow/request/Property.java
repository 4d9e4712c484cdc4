package weaver.soa.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.Property (the host is not rebuilt): a main-table field.
 */
public class Property {
    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
