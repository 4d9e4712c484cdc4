package weaver.hrm;

import weaver.general.Util;
import weaver.host.Settings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stands in for the e-cology platform class weaver.hrm.HrmUserVarify (the host is not rebuilt):
 * sign-in is not rebuilt; the session's user, else the user named by login.userid.
 */
public class HrmUserVarify {

    public static User getUser(HttpServletRequest request, HttpServletResponse response) {
        Object user = request.getSession(true).getAttribute("weaver_user@bean");
        if (user instanceof User) {
            return (User) user;
        }
        return new User(Util.getIntValue(Settings.get("login.userid")));
    }
}
