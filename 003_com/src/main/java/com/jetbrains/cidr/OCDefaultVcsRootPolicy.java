/*
 * Supplies default VCS roots for an Xcode-based project: each Xcode project's base directory and
 * project file, the workspace file, and the .idea directory for directory-based projects. The list
 * is passed through FilterDescendantVirtualFiles, and only directories are returned. Roots are
 * computed in a read action and stay empty until Xcode metadata exists. A listener on the
 * project's message bus, tied to this policy's lifetime, schedules a mapped-roots update when the
 * set of projects changes. It also does so when the workspace finishes loading and either it
 * changed afterwards or roots were never computed from metadata.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilterDescendantVirtualFiles;
import com.intellij.openapi.vcs.impl.DefaultVcsRootPolicy;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.project.ProjectKt;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent;
import com.jetbrains.cidr.xcode.model.XcodeProjectListener;
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class OCDefaultVcsRootPolicy extends DefaultVcsRootPolicy implements Disposable.Default {

    /**
     * Set once roots are first computed with metadata present; workspaceLoaded reads it to tell
     * whether earlier results were only the empty fallback.
     */
    private boolean wasLoaded = false;

    OCDefaultVcsRootPolicy(@NotNull final Project project) {
        super(project);

        final XcodeProjectListener listener = new MyProjectListener();
        // Connecting with this as parent disconnects the listener when the policy is disposed.
        final MessageBusConnection connection = myProject.getMessageBus().connect(this);
        XcodeProjectTrackers.subscribe(connection, listener);
    }

    @Override
    public @NotNull Collection<VirtualFile> getDefaultVcsRoots() {
        // Drops any entry that is not a directory, such as a workspace entry that is a plain file.
        return ContainerUtil.filter(getProjectRoots(), file -> file.isDirectory());
    }

    private Set<VirtualFile> getProjectRoots() {
        return ReadAction.compute(() -> {
            // A disposed project yields an empty set without touching the metadata.
            if(myProject.isDisposed()) return Collections.emptySet();
            final XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(myProject);
            if(metaData == null) return Collections.emptySet();

            this.wasLoaded = true;

            final Collection<PBXProjectFile> projects = metaData.getAllProjects();
            final List<VirtualFile> result = new ArrayList<>();
            for (final PBXProjectFile project : projects) {
                result.add(project.getBaseDir());
                result.add(project.getXcodeProjFile());
            }

            final XCWorkspaceFile file = metaData.getWorkspaceFile();
            if(file!=null) {
                result.add(file.getXCWorkspaceFile());
            }

            // Only directory-based projects add the .idea store; a null path or one not found in
            // the local file system adds nothing.
            if (ProjectKt.isDirectoryBased(myProject)) {
                final Path ideaDir = ProjectKt.getStateStore(myProject).getDirectoryStorePath();
                final VirtualFile virtualFile = ideaDir == null ? null : LocalFileSystem.getInstance().findFileByNioFile(ideaDir);
                if (virtualFile != null) {
                    result.add(virtualFile);
                }
            }

            FilterDescendantVirtualFiles.filter(result);

            // The set also removes any duplicates still left, for example when two projects share
            // a base directory.
            return new HashSet<>(result);
        });
    }

    @Override
    public String getProjectConfigurationMessage() {
        // The message matches whether the .idea directory is among the roots.
        if (ProjectKt.isDirectoryBased(myProject)) {
            return AppCodeBundle.message("all.project.folders.and.idea.directory.contents");
        } else {
            return AppCodeBundle.message("all.project.folders");
        }
    }

    private class MyProjectListener implements XcodeProjectListener {
        @Override
        public void workspaceChanged(@NotNull XcodeProjectEvent event) {
            // Only changes to the set of projects trigger an update; other workspace events are
            // ignored.
            if(event.getProjectsChanged()) {
                scheduleMappedRootsUpdate();
            }
        }

        // Should be called in Write Lock
        @RequiresWriteLock
        @Override
        public void workspaceLoaded(final boolean workspaceChangedAfterLoading) {
            ApplicationManager.getApplication().assertWriteAccessAllowed();

            // For example, if wasLoaded is still false, roots were last reported empty, so an
            // update runs even when nothing changed after loading.
            if(workspaceChangedAfterLoading || !wasLoaded) {
                scheduleMappedRootsUpdate();
            }
        }
    }
}
