package com.privotec.mobile.acs.services;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

/**
 * Where the game's resources are: its files folder.
 */
public class RepositoryService {
    private final File mRoot;

    @Inject
    public RepositoryService(Context context) {
        mRoot = context.getFilesDir();
    }

    /**
     * @return the file path of the game's resource
     */
    public String resolveFilename(String name) {
        return new File(mRoot, name).getPath();
    }
}
