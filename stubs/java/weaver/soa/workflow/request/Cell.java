package weaver.soa.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.Cell (the host is not rebuilt): a detail-row field.
 */
public class Cell {
    private final String name;
    private final String value;

    public Cell(String name, String value) {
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
