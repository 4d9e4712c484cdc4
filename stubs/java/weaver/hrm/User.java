package weaver.hrm;

/**
 * Stands in for the e-cology platform class weaver.hrm.User (the host is not rebuilt): the signed-in user.
 */
public class User {
    private final int uid;

    public User(int uid) {
        this.uid = uid;
    }

    public int getUID() {
        return uid;
    }

    /** 7 = Chinese. */
    public int getLanguage() {
        return 7;
    }
}
