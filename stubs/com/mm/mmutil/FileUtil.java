/*
 * Stand-in for the mmutil utility library, which no registry serves: file checks.
 */
package com.mm.mmutil;

import java.io.File;

public class FileUtil {

    private FileUtil() {
    }

    /** True when the file exists, is a regular file and is not empty. */
    public static boolean isValidFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }
}
