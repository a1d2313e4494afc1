// Stand-in for the C-family engine: one way to write the import of a header (the path as written and its kind:
// quoted project header, user or system search path, framework).
package com.jetbrains.cidr.lang.autoImport;

import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

public final class ImportSpecification {
  public enum Kind {
    PROJECT_HEADER, USER_HEADER_SEARCH_PATH, SYSTEM_HEADER_SEARCH_PATH, FRAMEWORK_HEADER;

    public static Kind fromHeaderSearchPathKind(HeadersSearchPath.Kind kind) {
      return switch (kind) {
        case USER -> USER_HEADER_SEARCH_PATH;
        case SYSTEM -> SYSTEM_HEADER_SEARCH_PATH;
        case FRAMEWORK -> FRAMEWORK_HEADER;
      };
    }
  }

  private final String myPath;
  private final Kind myKind;
  private final boolean myNeedsSearchPath;

  public ImportSpecification(String path, Kind kind) {
    this(path, kind, false);
  }

  /** needsSearchPath: the path resolves only once a header search path is added. */
  public ImportSpecification(String path, Kind kind, boolean needsSearchPath) {
    myPath = path;
    myKind = kind;
    myNeedsSearchPath = needsSearchPath;
  }

  public String getPath() {
    return myPath;
  }

  @Override
  public String toString() {
    return myKind + " " + myPath + (myNeedsSearchPath ? " (search path)" : "");
  }
}
