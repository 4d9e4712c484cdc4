package weaver.soa.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.DetailTable (the host is not rebuilt).
 */
public class DetailTable {
    private final String tableDBName;
    private final Row[] row;

    public DetailTable(String tableDBName, Row[] row) {
        this.tableDBName = tableDBName;
        this.row = row;
    }

    public String getTableDBName() {
        return tableDBName;
    }

    public Row[] getRow() {
        return row;
    }
}
