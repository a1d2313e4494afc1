// Stand-in for the IDE platform: the version-control status of a file as the views color it.
package com.intellij.openapi.vcs;

public final class FileStatus {
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED");

  private final String myId;

  private FileStatus(String id) { myId = id; }

  public String getId() { return myId; }
}
