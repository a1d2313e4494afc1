/*
 * Keeps Xcode project models in step with file encoding changes made in the IDE. For each VFS
 * batch it collects the paths whose "encoding" property changed, grouped by open project, and
 * passes them to every PBXProjectFile of that project. When the model itself changed a file's
 * encoding, the file carries a marker naming the project that did so. That project is skipped for
 * the file, and the marker is cleared once the event has been handled.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class XcodeProjectEncodingsTracker implements ApplicationComponent
{
    @NotNull
    @Override
    public String getComponentName()
    {
        return getClass().getSimpleName();
    }
    
    @Override
    public void initComponent()
    {
        ApplicationManager.getApplication().getMessageBus().connect()
                .subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener.Adapter()
                {
                    @Override
                    public void after(@NotNull final List<? extends VFileEvent> events)
                    {
                        // A set-backed multimap, so a path changed several times in one batch is
                        // passed once per project.
                        final MultiMap<Project, String> updateMap = MultiMap.createSet();

                        for (final VFileEvent event : events)
                        {
                            if (event instanceof VFilePropertyChangeEvent
                                    && "encoding".equals(((VFilePropertyChangeEvent) event).getPropertyName()))
                            {
                                final VirtualFile file = event.getFile();
                                if (file != null)
                                {
                                    for (final Project project : ProjectManager.getInstance().getOpenProjects())
                                    {
                                        // Identity comparison: only the project recorded as the
                                        // source of the change is skipped; with no marker, every
                                        // open project gets the path.
                                        if (project != file.getUserData(PBXReference.UPDATING_ENCODING_FROM_MODEL))
                                            updateMap.putValue(project, event.getPath());
                                    }
                                    // Clearing the marker for each handled event means a later
                                    // user-made change to the same file reaches all projects.
                                    file.putUserData(PBXReference.UPDATING_ENCODING_FROM_MODEL, null);
                                }
                            }
                        }

                        // Runs once per batch; when no encoding changed, the map is empty and
                        // nothing is updated.
                        updateProjectEncodings(updateMap);
                    }
                });

    }
    
    private static void updateProjectEncodings(final MultiMap<Project, String> updateMap)
    {
        for (final Map.Entry<Project, Collection<String>> pair : updateMap.entrySet())
        {
            // Every Xcode project that XcodeMetaData holds for the IDE project receives the full
            // set of changed paths, whether or not it refers to them.
            for (final PBXProjectFile project : XcodeMetaData.getInstance(pair.getKey()).getAllProjects())
                project.getManipulator().updateEncodings(pair.getValue());
        }
    }

    @Override public void disposeComponent()
    {
        // do nothing
    }
}
