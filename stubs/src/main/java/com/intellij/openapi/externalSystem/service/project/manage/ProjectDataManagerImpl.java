// Stand-in for the IDE platform: keeps the imported data of each project's external projects in memory.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectDataManagerImpl implements ProjectDataManager {
  private static final ProjectDataManagerImpl INSTANCE = new ProjectDataManagerImpl();

  private final Map<Project, List<ExternalProjectInfo>> myData = new ConcurrentHashMap<>();

  public static ProjectDataManagerImpl getInstance() {
    return INSTANCE;
  }

  @Override
  public Collection<ExternalProjectInfo> getExternalProjectsData(Project project, ProjectSystemId systemId) {
    List<ExternalProjectInfo> result = new ArrayList<>();
    for (ExternalProjectInfo info : myData.getOrDefault(project, List.of())) {
      if (info.getProjectSystemId().equals(systemId)) result.add(info);
    }
    return result;
  }

  /** The imported data of every external system of the project. */
  public Collection<ExternalProjectInfo> getAllExternalProjectsData(Project project) {
    return new ArrayList<>(myData.getOrDefault(project, List.of()));
  }

  /** Stores the project data (replacing the entry of the same system and path). */
  public void updateExternalProjectData(Project project, ExternalProjectInfo info) {
    List<ExternalProjectInfo> list = myData.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>());
    list.removeIf(i -> i.getProjectSystemId().equals(info.getProjectSystemId()) && i.getExternalProjectPath().equals(info.getExternalProjectPath()));
    list.add(info);
  }
}
