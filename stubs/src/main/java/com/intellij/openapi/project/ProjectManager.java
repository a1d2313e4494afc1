// Stand-in for the IDE platform: the list of open projects. A Java class, so that Kotlin callers may write both
// `openProjects` and `getOpenProjects()`.
package com.intellij.openapi.project;

import com.intellij.idea.ProjectImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();

  private final List<Project> myProjects = new CopyOnWriteArrayList<>();
  private volatile Project myDefaultProject;

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project[] getOpenProjects() {
    return myProjects.toArray(new Project[0]);
  }

  public Project getDefaultProject() {
    Project project = myDefaultProject;
    if (project == null) {
      synchronized (this) {
        project = myDefaultProject;
        if (project == null) myDefaultProject = project = new ProjectImpl(null);
      }
    }
    return project;
  }

  /** The project is open; the file system reads its folder. */
  public void addOpenProject(Project project) {
    myProjects.add(project);
    if (project.getBasePath() != null) com.intellij.openapi.vfs.VirtualFileManager.getInstance().loadFolder(java.nio.file.Path.of(project.getBasePath()).toAbsolutePath().normalize());
  }

  public void closeProject(Project project) {
    myProjects.remove(project);
    project.dispose();
  }
}
