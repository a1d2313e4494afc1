// Stand-in for the C-family engine: one message of a build log (a compiler diagnostic, a section, a summary line).
package com.jetbrains.cidr.execution.build;

import java.util.List;

public class BuildMessage {
  /** Xcode's message domain types that the build log shows specially. */
  public enum Type {
    COMPILE("com.apple.dt.IDE.BuildLogCompileSection"), LINK("com.apple.dt.IDE.BuildLogLinkSection"),
    SCRIPT("com.apple.dt.IDE.BuildLogScriptSection"), TARGET("com.apple.dt.IDE.BuildLogTargetSection");

    private final String myIdentifier;

    Type(String identifier) {
      myIdentifier = identifier;
    }

    public static Type findMatchingType(String identifier) {
      for (Type type : values()) {
        if (type.myIdentifier.equals(identifier)) return type;
      }
      return null;
    }
  }

  public final int category;
  public final String sourcePath;
  public final String targetPath;
  public final String title;
  public final String text;
  public final String recoverySuggestion;
  public final MessageConsumer.Position start;
  public final MessageConsumer.Range range;
  public final List<String> helpTags;
  public final String identifier;
  public final Type xcodeType;
  public final boolean isGroup;

  public BuildMessage(int category, String sourcePath, String targetPath, String title, String text, String recoverySuggestion,
                      MessageConsumer.Position start, MessageConsumer.Range range, List<String> helpTags, String identifier,
                      Type xcodeType, boolean isGroup) {
    this.category = category;
    this.sourcePath = sourcePath;
    this.targetPath = targetPath;
    this.title = title;
    this.text = text;
    this.recoverySuggestion = recoverySuggestion;
    this.start = start;
    this.range = range;
    this.helpTags = helpTags;
    this.identifier = identifier;
    this.xcodeType = xcodeType;
    this.isGroup = isGroup;
  }

  public BuildMessage(int category, String title) {
    this(category, null, null, title, null, null, null, null, null, null, null, false);
  }

  public int getCategory() {
    return category;
  }

  public String getTitle() {
    return title;
  }

  public String getIdentifier() {
    return identifier;
  }

  /** A message of the log is the same message where it has the same identifier (each reference to it makes a new object). */
  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof BuildMessage m && identifier != null && identifier.equals(m.identifier) && isGroup == m.isGroup;
  }

  @Override
  public int hashCode() {
    return identifier != null ? identifier.hashCode() : System.identityHashCode(this);
  }

  @Override
  public String toString() {
    return title;
  }
}
