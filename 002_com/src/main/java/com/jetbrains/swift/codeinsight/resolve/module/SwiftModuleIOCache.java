/*
 * Stores module text on disk as <name>.swift files, under root/<compact Swift
 * version>/<architecture>/<sdk>. The root defaults to the IDE system path plus
 * /module_cache/<version string>. doCache writes a .loading temp file, created with createNewFile,
 * then renames it. A .swift file therefore appears only when complete, and only one writer wins.
 * FILE_LOCK guards the existence checks and renames inside this instance. A broken.marker file in
 * the root flags a broken cache.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.lang.OCLog;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftModuleIOCache {
    @NonNls private static final String BROKEN_CACHE_MARKER_FILENAME = "broken.marker";
    @NonNls protected static final String MODULE_CACHE = "module_cache";

    private final Object FILE_LOCK = new Object();

    public static SwiftModuleIOCache getInstance() {
        return ServiceManager.getService(SwiftModuleIOCache.class);
    }

    /**
     * This initializer calls the abstract getCacheVersionString during construction, before any
     * subclass fields are set. Implementations must not rely on their own instance fields.
     */
    @NotNull private String myModuleCacheRoot = getDefaultCacheRoot();

    @NotNull
    private String getDefaultCacheRoot() {
        // For example, system path "/sys" and version string "v" give "/sys/module_cache/v".
        final String path = PathManager.getSystemPath() + getRelativeModulePath();
        return path;
    }

    @Nullable
    public String readCachedModule(@Nullable File cacheDir, @NotNull String moduleName) {
        // A null directory turns off caching, so every lookup misses.
        if (cacheDir == null) return null;
        final File cached = new File(cacheDir, moduleName + ".swift");
        // Only the existence check is locked. The read below runs outside FILE_LOCK.
        synchronized (FILE_LOCK) {
            if (!cached.exists()) return null;
        }

        try {
            // the file found may differ from the module name only in case (case-insensitive file systems)
            final String name = FileUtil.getNameWithoutExtension(cached.getCanonicalFile());
            if (!name.equals(moduleName)) return null;
        }
        catch (IOException e) {
            return null;
        }

        try {
            // Read errors count as a miss, not a failure.
            return FileUtil.loadFile(cached);
        }
        catch (IOException ignored) {
            return null;
        }
    }

    public void doCache(@NotNull ModuleInfo module, @NotNull String text, @Nullable File cacheDir) {
        // As with reads, a null directory means nothing is cached.
        if (cacheDir == null) return;
        String name = module.getName();
        final File dest = new File(cacheDir, name + ".swift");
        final File temp = new File(cacheDir, name + ".loading");

        try {
            synchronized (FILE_LOCK) {
                // If dest already exists the write is skipped, so the first cached text stays.
                if (dest.exists()) {
                    return; // someone else already created it
                }

                // createNewFile is atomic and returns false when the temp file already exists.
                // Only one writer goes on.
                if (!temp.createNewFile()) {
                    return; //  someone else is already creating it
                }
            }
        } catch (IOException ignored) { }

        try {
            // The text is written as UTF-8 bytes. FileUtil.loadFile in readCachedModule reads it
            // back.
            FileUtil.writeToFile(temp, text.getBytes("UTF-8"));
        }
        catch (IOException ignored) {
            synchronized (FILE_LOCK) {
                temp.delete();
            }
            return;
        }

        synchronized (FILE_LOCK) {
            // The rename publishes the complete file. If it fails, the temp file is deleted and
            // nothing is cached.
            if (!temp.renameTo(dest)) {
                temp.delete();
            }
        }
    }

    @Nullable
    public File getCacheDir(@NotNull SdkInfo sdkInfo) {
        return buildPath(sdkInfo, getModuleCacheRoot());
    }

    @NotNull
    protected File buildPath(@NotNull SdkInfo sdkInfo, @NotNull String root) {
        // For example, root "/r", compact version "5", architecture "a" and sdk "s" give
        // "/r/5/a/s".
        final String path = root + File.separator + sdkInfo.getSwiftVersion().toCompactString() + File.separator + sdkInfo.getArchitecture() + File.separator + sdkInfo.getSdk();
        final File dir = new File(path);
        // The directory is created here as a side effect, so callers of getCacheDir can write to
        // it at once.
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public void setModuleCacheRoot(@Nullable String newRoot) {
        if (newRoot == null) {
            // Passing null restores the default root.
            myModuleCacheRoot = getDefaultCacheRoot();
        } else {
            myModuleCacheRoot =  newRoot;
        }
    }

    @NotNull
    public String getModuleCacheRoot() {
        return myModuleCacheRoot;
    }

    public boolean isAppCache() {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            // In unit test mode the cache is never treated as the app's own.
            return false;
        }
        // A root under the IDE home path counts as the app's own cache. The check is a plain
        // string prefix match.
        return getModuleCacheRoot().startsWith(PathManager.getHomePath());
    }

    @NotNull
    private String getRelativeModulePath() {
        String path = File.separator + MODULE_CACHE + File.separator + getCacheVersionString();
        return path;
    }

    @NotNull
    protected abstract String getCacheVersionString();

    public void createBrokenCacheMarker() {
        // The marker may only be placed in a cache that is not the app's own.
        assert !isAppCache();

        final File root = new File(getModuleCacheRoot());
        // Without a root directory no marker is written, so isCacheBroken stays false.
        if (!root.exists()) return;

        final File file = new File(root, BROKEN_CACHE_MARKER_FILENAME);
        try {
            // If the marker already exists, createNewFile just returns false, which is harmless.
            file.createNewFile();
        }
        catch (IOException e) {
            OCLog.LOG.error(e);
        }
    }

    public boolean isCacheBroken() {
        // The answer follows the current root, so changing the root with setModuleCacheRoot can
        // change it.
        return new File(getModuleCacheRoot(), BROKEN_CACHE_MARKER_FILENAME).exists();
    }

    @Nullable
    public String readModuleInInstalledModuleCache(SdkInfo sdkInfo, String moduleName) {
        return null;
    }
}
