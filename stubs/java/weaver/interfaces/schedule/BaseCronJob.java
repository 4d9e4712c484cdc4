package weaver.interfaces.schedule;

/**
 * Stands in for the e-cology platform class weaver.interfaces.schedule.BaseCronJob (the host is not rebuilt):
 * a scheduled job; the host calls execute().
 */
public class BaseCronJob {

    public void execute() {
    }
}
