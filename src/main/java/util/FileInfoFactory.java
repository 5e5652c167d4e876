/*
 * Builds a FileInfo from a File's name, path, length in bytes and last-modified time.
 */
package util;

import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;

import java.io.File;

public class FileInfoFactory {

    public static FileInfo fromFile(File file) {
        return new FileInfo(file.getName(), file.getPath(), file.length(), file.lastModified());
    }
}
