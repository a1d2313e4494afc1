package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A build phase of a target: the files it compiles, links, copies or the script it runs. */
public class PBXBuildPhase extends PBXObject {
  /** The kind of a phase; {@link Type} holds Xcode's kinds. */
  public interface PhaseType {
    @NotNull
    String getKind();

    @NotNull
    String getDefaultName();

    /** The name the phase's lists are titled with. */
    @NotNull
    default String getName() {
      return getDefaultName();
    }
  }

  public enum Type implements PhaseType {
    SOURCES("PBXSourcesBuildPhase", "Sources"),
    FRAMEWORKS("PBXFrameworksBuildPhase", "Frameworks"),
    RESOURCES("PBXResourcesBuildPhase", "Resources"),
    HEADERS("PBXHeadersBuildPhase", "Headers"),
    COPY_FILES("PBXCopyFilesBuildPhase", "CopyFiles"),
    SHELL_SCRIPT("PBXShellScriptBuildPhase", "ShellScript"),
    APPLE_SCRIPT("PBXAppleScriptBuildPhase", "AppleScript"),
    REZ("PBXRezBuildPhase", "Rez");

    private final String myKind;
    private final String myDefaultName;

    Type(@NotNull String kind, @NotNull String defaultName) {
      myKind = kind;
      myDefaultName = defaultName;
    }

    @NotNull
    @Override
    public String getKind() {
      return myKind;
    }

    @NotNull
    @Override
    public String getDefaultName() {
      return myDefaultName;
    }

    /** The type of a phase named as templates name them ({@code Sources}, {@code ShellScript}) or by its kind. */
    @NotNull
    public static Type fromName(@NotNull String name) {
      for (Type type : values()) {
        if (type.myDefaultName.equals(name) || type.myKind.equals(name)) return type;
      }
      throw new IllegalArgumentException("Unknown build phase: " + name);
    }

    @Nullable
    public static Type findByKind(@Nullable String kind) {
      for (Type type : values()) {
        if (type.myKind.equals(kind)) return type;
      }
      return null;
    }
  }

  @Nullable private final PhaseType myType;

  public PBXBuildPhase(@NotNull PBXProjectFile projectFile, @Nullable PhaseType type) {
    super(projectFile);
    myType = type;
  }

  @Nullable
  public PhaseType getType() {
    return myType;
  }

  /** The phase's own name, else the default name of its kind. */
  @NotNull
  public String getName() {
    String name = getString("name");
    if (name != null) return name;
    return myType != null ? myType.getDefaultName() : getKind();
  }

  @Override
  public String getComment() {
    return getName();
  }

  @NotNull
  public List<PBXBuildFile> getFiles() {
    return resolveAttributeList("files", PBXBuildFile.class);
  }

  public void addFile(@NotNull PBXBuildFile buildFile) {
    addToAttributeList("files", buildFile);
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitBuildPhase(this);
  }
}
