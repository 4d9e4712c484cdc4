package weaver.file;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import weaver.conn.RecordSet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the e-cology platform class weaver.file.ImageFileManager (the host is not rebuilt):
 * opens the stored file named by imagefile.filerealpath; null when there is none.
 */
public class ImageFileManager {
    private static final Logger log = LoggerFactory.getLogger(ImageFileManager.class);

    public static InputStream getInputStreamById(int imageFileId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select filerealpath from imagefile where imagefileid = ?", imageFileId);
        if (!rs.next() || rs.getString("filerealpath").isEmpty()) {
            return null;
        }
        try {
            return new FileInputStream(rs.getString("filerealpath"));
        } catch (IOException e) {
            log.error("cannot open file {}: {}", imageFileId, e.getMessage());
            return null;
        }
    }
}
