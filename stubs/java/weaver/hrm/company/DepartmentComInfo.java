package weaver.hrm.company;

import weaver.conn.RecordSet;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the e-cology platform class weaver.hrm.company.DepartmentComInfo (the host is not rebuilt):
 * walks hrmdepartment.supdepid upward.
 */
public class DepartmentComInfo {

    /** ids + ",parent" + ",grandparent" ... up to the top department. */
    public static String getAllParentDepartId(String deptId, String ids) {
        StringBuilder result = new StringBuilder(ids == null ? "" : ids);
        Set<String> seen = new HashSet<>();
        seen.add(deptId);
        RecordSet rs = new RecordSet();
        String current = deptId;
        while (rs.executeQuery("select supdepid from hrmdepartment where id = ?", current) && rs.next()) {
            String parent = rs.getString("supdepid").trim();
            if (parent.isEmpty() || parent.equals("0") || parent.startsWith("-") || !seen.add(parent)) {
                break;
            }
            result.append(',').append(parent);
            current = parent;
        }
        return result.toString();
    }
}
