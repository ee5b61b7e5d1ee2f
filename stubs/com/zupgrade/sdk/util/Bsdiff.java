/*
 * Stand-in for the update SDK's patch helper com.zupgrade.sdk.util.Bsdiff: a thin adapter that
 * applies a BSDIFF40 patch with io.sigpipe:jbsdiff.
 */
package com.zupgrade.sdk.util;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Bsdiff {

    /**
     * Writes to newApkPath the file that the patch makes of oldApkPath.
     */
    public void applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath) throws Exception {
        byte[] old = Files.readAllBytes(Paths.get(oldApkPath));
        byte[] patch = Files.readAllBytes(Paths.get(patchPath));
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            Patch.patch(old, patch, out);
        }
    }
}
