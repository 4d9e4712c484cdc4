package weaver.workflow.request;

/**
 * Stands in for the e-cology platform class weaver.workflow.request.RequestManager (the host is not rebuilt):
 * the request's form record id and the message an Action leaves for the user.
 */
public class RequestManager {
    private int billid;
    private String messageid = "";
    private String messagecontent = "";

    public int getBillid() {
        return billid;
    }

    public void setBillid(int billid) {
        this.billid = billid;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessagecontent() {
        return messagecontent;
    }

    public void setMessagecontent(String messagecontent) {
        this.messagecontent = messagecontent;
    }
}
