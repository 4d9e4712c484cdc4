package weaver.interfaces.workflow.action;

import weaver.soa.workflow.request.RequestInfo;

/**
 * Stands in for the e-cology platform interface weaver.interfaces.workflow.action.Action (the host is not rebuilt):
 * a workflow node action.
 */
public interface Action {
    String SUCCESS = "1";
    String FAILURE_AND_CONTINUE = "0";

    String execute(RequestInfo requestInfo);
}
