package weaver.soa.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.DetailTableInfo (the host is not rebuilt).
 */
public class DetailTableInfo {
    private final DetailTable[] detailTable;

    public DetailTableInfo(DetailTable[] detailTable) {
        this.detailTable = detailTable;
    }

    public DetailTable[] getDetailTable() {
        return detailTable;
    }
}
