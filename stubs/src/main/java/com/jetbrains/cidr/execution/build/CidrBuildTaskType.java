// Stand-in for the C-family engine: what a build run does.
package com.jetbrains.cidr.execution.build;

public enum CidrBuildTaskType {
  BUILD, REBUILD, CLEAN
}
