/*
 * Keeps the file it controls, fixed at construction; cleanup is empty, so calling it any number of
 * times has no effect.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;

/**
 * Controller of one file. It holds no resources, so cleanup has nothing to release.
 */
public class FileControllerImpl implements FileController {
    private final File file;

    public FileControllerImpl(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public void cleanup() {
    }
}
