package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.jetbrains.cidr.xcode.XCLog;
import org.jetbrains.annotations.NotNull;

/** Loads the Xcode projects of the opened folder. */
public final class XcodeProjectLoadingActivity implements StartupActivity {
  @Override
  public void runActivity(@NotNull Project project) {
    XcodeLoadedProjects projects = XcodeLoadedProjects.getInstance(project);
    projects.loadAll();
    for (PBXProjectFile file : projects.getAllProjects()) {
      XCLog.LOG.info("Loaded Xcode project " + file.getName() + ": " + file.getTargets().size() + " targets");
    }
  }
}
