/*
 * Keeps Xcode header maps (.hmap files) and a header modification counter in step with header
 * files changed in the virtual file system. After each batch of file events, a coroutine on the
 * project scope handles renamed and moved headers by finding every .hmap under each workspace
 * configuration's OBJROOT and repointing the entry for the header's old name and location at its
 * new file. Created or copied headers only bump the tracker. When a map can't be read, an external
 * patch_hmap helper is run instead. Tests can record and join the launched jobs through the
 * companion.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.DefaultModificationTracker
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.containers.FileCollectionFactory
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.hmap.OCHeaderMaps
import com.jetbrains.cidr.lang.hmap.OCMutableHeaderMap
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.ApiStatus
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

class HeaderAddAndRenameListener(
    private val project: Project,
    private val newHeaderTracker: DefaultModificationTracker
) : BulkFileListener {

    /**
     * Directories are excluded even when their name matches a header file name.
     */
    private fun isHeader(fileName: String, isDirectory: Boolean): Boolean {
        return !isDirectory && OCFileTypeHelpers.isHeaderFile(fileName)
    }

    override fun after(events: List<VFileEvent>) {
        // The coroutine captures the events list, so patching finishes after this method has
        // returned.
        val job = project.coroutineScope.launch {
            events.filterIsInstance<VFilePropertyChangeEvent>().filter {
                // For a rename the parent is unchanged and oldValue holds the old name; renaming
                // Foo.h to Bar.h in /src removes Foo.h -> /src/Foo.h and adds Bar.h -> /src/Bar.h.
                return@filter it.propertyName == VirtualFile.PROP_NAME && it.oldValue != it.newValue
                        && isHeader(it.file.name, it.file.isDirectory)
            }.forEach {
                patchHeaderMaps(project, it.oldValue as String, it.file.parent, it.file)
            }

            // For a move the name is unchanged, so the current name serves as the old key together
            // with oldParent.
            events.filterIsInstance<VFileMoveEvent>().filter {
                isHeader(it.file.name, it.file.isDirectory)
            }.forEach {
                patchHeaderMaps(project, it.file.name, it.oldParent, it.file)
            }

            // New headers need no map edit; the counter is bumped at most once per batch, however
            // many headers arrived.
            if (events.any { event ->
                    when (event) {
                        is VFileCreateEvent -> isHeader(event.childName, event.isDirectory)
                        is VFileCopyEvent -> isHeader(event.file.name, event.file.isDirectory)
                        else -> false
                    }
                }) {
                newHeaderTracker.incModificationCount()
            }
        }

        // Jobs are only recorded while a test has enabled tracking.
        if (lastJobs != null) {
            lastJobs!!.add(job)
        }
    }

    private fun patchHeaderMaps(project: Project, oldKey: String, oldParent: VirtualFile, newFile: VirtualFile) {
        // Configuration data is read under a read action; configurations with no build settings or
        // no OBJROOT are dropped, and the canonical set collapses roots shared by several
        // configurations.
        val objRoots = runReadAction<Set<File>> {
            OCWorkspace.getInstance(project).configurations.mapNotNullTo(
                FileCollectionFactory.createCanonicalFileSet()
            ) {
                XcodeMetaData.getInstance(it).getBuildSettings(it)?.forPrebuild()
                    ?.getBuildSetting("OBJROOT")?.absoluteFile
            }
        }
        // The path set keeps any .hmap found under more than one root from being patched twice.
        val paths = CollectionFactory.createFilePathSet()
        for (objRoot in objRoots) {
            FileUtil.findFilesByMask(Pattern.compile(".*\\.hmap"), objRoot).mapTo(paths) { it.absolutePath }
        }
        paths.forEach { patchHeaderMap(Path.of(it), oldKey, oldParent, newFile) }
    }

    companion object {

        /**
         * Null disables tracking; the copy-on-write list tolerates after() adding jobs from other
         * threads while a test iterates it.
         */
        private var lastJobs: MutableList<Job>? = null

        @TestOnly
        fun setTrackJobs(enabled: Boolean) {
            lastJobs = if (enabled) CopyOnWriteArrayList() else null
        }

        @TestOnly
        suspend fun waitToComplete() {
            // Joins every job recorded so far; the list is not cleared afterwards.
            lastJobs?.forEach { it.join() }
        }

        /**
         * Adds newFile to the map at path, starting an empty map when no file exists yet; on a
         * read failure the helper gets no old key or parent.
         */
        fun patchHeaderMap(path: Path, newFile: VirtualFile) {
            val hmap = if (Files.exists(path))
                OCHeaderMaps.readFromPath(path) else OCMutableHeaderMap.create(1)
            if (hmap == null) {
                readingHeaderMapFailed(path.toString(), null, null, newFile)
            } else {
                addToHeaderMapAndWriteToPath(hmap, newFile, path)
            }
        }

        fun patchHeaderMap(path: Path, oldKey: String, oldParent: VirtualFile, newFile: VirtualFile) {
            val hmap = OCHeaderMaps.readFromPath(path)
            if (hmap == null) {
                readingHeaderMapFailed(path.toString(), oldKey, oldParent, newFile)
            } else {
                // The entry must match both the old key and its exact old full path; maps that
                // don't reference this header are left unwritten.
                if (hmap.remove(oldKey, oldParent.path + '/' + oldKey))
                    addToHeaderMapAndWriteToPath(hmap, newFile, path)
            }
        }

        private fun addToHeaderMapAndWriteToPath(
            hmap: OCMutableHeaderMap,
            newFile: VirtualFile,
            path: Path
        ) {
            // Entries map the bare file name to the file's full path.
            val key = newFile.name
            val value = newFile.path
            hmap.put(key, value)
            OCHeaderMaps.writeToPath(hmap, path, true)
        }

        @NonNls
        private const val DYLD_FRAMEWORK_PATH = "DYLD_FRAMEWORK_PATH"

        /**
         * Falls back to the native patch_hmap helper when the header map can't be read.
         */
        @ApiStatus.ScheduledForRemoval
        @Deprecated("patch_map native helper will be removed in 2021.3")
        private fun readingHeaderMapFailed(
            path: String,
            oldKey: String?,
            oldParent: VirtualFile?, newFile: VirtualFile
        ) {
            SwiftSourceKitHighlightingPass.LOG.error("Could not read header map at $path")
            SwiftSourceKitHighlightingPass.LOG.info("Retrying using native helper…")
            // Arguments are map path, old key, old parent path, new name and new parent path, with
            // "-" standing for an absent old key or parent.
            val cl = GeneralCommandLine(
                OCPathManager.getBinFile("patch_hmap").absolutePath,
                path,
                oldKey ?: "-",
                oldParent?.path ?: "-",
                newFile.name,
                newFile.parent.path
            )

            val core = "PlugIns/Xcode3Core.ideplugin"
            val xcode = Xcode.getInstance()
            // Colon-separated list of three Xcode framework directories, letting the helper load
            // Xcode's frameworks.
            cl.environment[DYLD_FRAMEWORK_PATH] = (
                    xcode.getApplicationContentsSubFilePath("SharedFrameworks")
                            + ":"
                            + xcode.getApplicationContentsSubFilePath("Frameworks")
                            + ":"
                            + xcode.getApplicationContentsSubFilePath("$core/Contents/Frameworks"))

            val output = ExecUtil.execAndGetOutput(cl)
            // A failing exit code is only logged; the helper is not retried and no exception is
            // thrown.
            if (output.exitCode != 0) {
                SwiftSourceKitHighlightingPass.LOG.error(cl.toString() + "\nstderr: " + output.stderr)
            }
        }
    }
}
