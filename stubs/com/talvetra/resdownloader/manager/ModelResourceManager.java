/*
 * Stand-in for the talvetra resource downloader, which no registry serves: downloads nothing and
 * finds model files already on disk.
 */
package com.talvetra.resdownloader.manager;

import android.content.Context;

import com.talvetra.baseutil.ContextHolder;

import java.io.File;
import java.util.Arrays;

public class ModelResourceManager {

    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    private volatile File resourceDir;

    private ModelResourceManager() {
    }

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    /** The folder searched for models; null means the app's files dir + "/model". */
    public void setResourceDir(File dir) {
        resourceDir = dir;
    }

    /**
     * The file named name, or name plus an extension (e.g. name.bin; the first by name), in the
     * resource folder; null when there is none.
     */
    public File getResource(String name) {
        File dir = resourceDir;
        if (dir == null) {
            Context context = ContextHolder.getContext();
            if (context == null) {
                return null;
            }
            dir = new File(context.getFilesDir(), "model");
        }
        if (name == null) {
            return null;
        }
        File exact = new File(dir, name);
        if (exact.isFile()) {
            return exact;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(name + ".")) {
                    return file;
                }
            }
        }
        return null;
    }
}
