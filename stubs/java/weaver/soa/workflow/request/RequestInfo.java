/*
 * Carries a request id, a RequestManager, and main and detail tables that start empty until
 * setters replace them.
 */
package weaver.soa.workflow.request;

import weaver.workflow.request.RequestManager;

/**
 * Stands in for the e-cology platform class weaver.soa.workflow.request.RequestInfo (the host is not rebuilt):
 * the workflow request handed to an Action.
 */
public class RequestInfo {
    private String requestid = "";
    private RequestManager requestManager = new RequestManager();
    private MainTableInfo mainTableInfo = new MainTableInfo(new Property[0]);
    private DetailTableInfo detailTableInfo = new DetailTableInfo(new DetailTable[0]);

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public MainTableInfo getMainTableInfo() {
        return mainTableInfo;
    }

    public void setMainTableInfo(MainTableInfo mainTableInfo) {
        this.mainTableInfo = mainTableInfo;
    }

    public DetailTableInfo getDetailTableInfo() {
        return detailTableInfo;
    }

    public void setDetailTableInfo(DetailTableInfo detailTableInfo) {
        this.detailTableInfo = detailTableInfo;
    }
}
