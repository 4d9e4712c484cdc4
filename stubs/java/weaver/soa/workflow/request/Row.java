package weaver.soa.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.Row (the host is not rebuilt): a detail-table row.
 */
public class Row {
    private final String id;
    private final Cell[] cell;

    public Row(String id, Cell[] cell) {
        this.id = id;
        this.cell = cell;
    }

    public String getId() {
        return id;
    }

    public Cell[] getCell() {
        return cell;
    }
}
