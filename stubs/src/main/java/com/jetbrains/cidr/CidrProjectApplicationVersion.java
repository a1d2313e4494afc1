// Stand-in for the C-family engine: records, per project, the version of the application that opened it.
package com.jetbrains.cidr;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CidrProjectApplicationVersion {
  private static final Map<Project, CidrProjectApplicationVersion> ourInstances = new ConcurrentHashMap<>();

  private String myApplicationInfo;

  public static CidrProjectApplicationVersion getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, p -> new CidrProjectApplicationVersion());
  }

  public void initializeApplicationInfo() {
    if (myApplicationInfo == null) myApplicationInfo = System.getProperty("idea.version", "host");
  }

  public String getApplicationInfo() {
    return myApplicationInfo;
  }
}
