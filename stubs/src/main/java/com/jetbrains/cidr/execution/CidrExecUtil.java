// Stand-in for the C-family engine: environment-variable helpers for the processes it starts.
package com.jetbrains.cidr.execution;

import java.io.File;
import java.util.Map;

public final class CidrExecUtil {
  private CidrExecUtil() {
  }

  /** Appends a folder to a path-list variable (colon-separated), unless it is already there. */
  public static void appendSearchPath(Map<String, String> env, String name, String path) {
    if (path == null) return;
    String current = env.get(name);
    if (current == null || current.isEmpty()) env.put(name, path);
    else if (!java.util.Arrays.asList(current.split(File.pathSeparator)).contains(path)) env.put(name, current + File.pathSeparator + path);
  }

  public static void appendSearchPath(Map<String, String> env, String name, File path) {
    if (path != null) appendSearchPath(env, name, path.getPath());
  }

  /** Adds the build folder to the dynamic library and framework search paths. */
  public static void appendBuildPathVars(Map<String, String> env, String buildPath) {
    appendSearchPath(env, "DYLD_LIBRARY_PATH", buildPath);
    appendSearchPath(env, "DYLD_FRAMEWORK_PATH", buildPath);
  }

  public static void appendBuildPathVars(Map<String, String> env, File buildPath) {
    if (buildPath != null) appendBuildPathVars(env, buildPath.getPath());
  }

  public static void setIfAbsent(Map<String, String> env, String name, String value) {
    env.putIfAbsent(name, value);
  }
}
