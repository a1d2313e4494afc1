/*
 * Holds one Swift module file per ModuleInfo for a project, in memory. Soft values let the garbage
 * collector drop entries when memory runs low. Every read and write locks on the map. get drops
 * entries that are no longer valid. cacheOrGet keeps the first value stored for a key and stores
 * SwiftModuleFile.NULL to remember a module with no file.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.SoftValueHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInMemoryModuleCache implements Disposable {
    /**
     * Entries can vanish between calls, so a miss must always be handled by looking the file up
     * again.
     */
    private final SoftValueHashMap<ModuleInfo, SwiftModuleFile> myCache = new SoftValueHashMap<>();

    public static SwiftInMemoryModuleCache getInstance(@NotNull Project project) {
        return ServiceManager.getService(project, SwiftInMemoryModuleCache.class);
    }

    public void invalidate() {
        synchronized (myCache) {
            myCache.clear();
        }
    }

    @Nullable
    public VirtualFile get(ModuleInfo moduleInfo) {
        synchronized (myCache) {
            final SwiftModuleFile cached = myCache.get(moduleInfo);
            if (cached != null) {
                // An invalid file is removed here, so the next cacheOrGet can store a fresh one.
                if (!cached.isValid()) {
                    myCache.remove(moduleInfo);
                    return null;
                }
                return cached;
            }
            return null;
        }
    }

    @Nullable
    public VirtualFile cacheOrGet(@NotNull ModuleInfo moduleInfo, @Nullable SwiftModuleFile moduleFile) {
        // The assert is checked only when assertions are enabled.
        assert moduleInfo.getSdkInfo() != null : "only sdk modules are allowed to cache in memory";
        synchronized (myCache) {
            final SwiftModuleFile cached = myCache.get(moduleInfo);
            if (cached != null) {
                // The first stored value wins. A later call's moduleFile is ignored, and the NULL
                // marker comes back as null.
                return cached != SwiftModuleFile.NULL ? cached : null;
            }
           
            // SwiftModuleFile.NULL remembers that the module has no file
            myCache.put(moduleInfo, moduleFile != null ? moduleFile : SwiftModuleFile.NULL);
            // On a first store the argument is returned as given, null included.
            return moduleFile;
        }
    }

    @Override
    public void dispose() {
        // Disposal empties the map, as invalidate does.
        synchronized (myCache) {
            myCache.clear();
        }
    }
}
