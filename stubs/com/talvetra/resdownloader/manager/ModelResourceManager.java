/*
 * Stand-in for the talvetra resource downloader, which no registry serves: downloads nothing and
 * finds model files already on disk.
 */
package com.talvetra.resdownloader.manager;

import android.content.Context;

import com.talvetra.baseutil.ContextHolder;

import java.io.File;

public class ModelResourceManager {

    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    private ModelResourceManager() {
    }

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    /** The file or folder named name in the app's files dir + "/model"; null when there is none. */
    public File getResource(String name) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return null;
        }
        File file = new File(new File(context.getFilesDir(), "model"), name);
        return file.exists() ? file : null;
    }
}
