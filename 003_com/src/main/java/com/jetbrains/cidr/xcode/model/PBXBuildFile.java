package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file as a member of one build phase of a target, with per-file settings (compiler flags, header visibility). */
public class PBXBuildFile extends PBXObject {
  public PBXBuildFile(@NotNull PBXProjectFile projectFile) {
    super(projectFile);
  }

  /** E.g. "main.swift in Sources". */
  @Override
  public String getComment() {
    PBXReference fileRef = getFileRef();
    PBXBuildPhase buildPhase = getPhase();
    if (fileRef != null && buildPhase != null) {
      String fileRefComment = fileRef.getComment();
      return fileRefComment != null ? fileRefComment + " in " + buildPhase.getComment() : null;
    }
    return null;
  }

  @Nullable
  public PBXReference getFileRef() {
    return resolveAttribute("fileRef", PBXReference.class);
  }

  @Nullable
  public PbxId getFileRefId() {
    String value = getString("fileRef");
    return value == null ? null : PbxId.fromString(value);
  }

  @Nullable
  public VirtualFile findFile() {
    PBXReference fileRef = getFileRef();
    return fileRef == null ? null : fileRef.findFile();
  }

  @Nullable
  public PBXTarget getTarget() {
    Pair<PBXTarget, PBXBuildPhase> pair = getTargetAndPhase();
    return pair == null ? null : pair.first;
  }

  @Nullable
  public PBXBuildPhase getPhase() {
    Pair<PBXTarget, PBXBuildPhase> pair = getTargetAndPhase();
    return pair == null ? null : pair.second;
  }

  @Nullable
  public PBXBuildPhase.PhaseType getPhaseType() {
    PBXBuildPhase phase = getPhase();
    return phase == null ? null : phase.getType();
  }

  @Nullable
  public Pair<PBXTarget, PBXBuildPhase> getTargetAndPhase() {
    return getFile().getTargetAndPhase(this);
  }

  @Nullable
  public Object getSetting(@Nullable String key) {
    return key == null ? null : getDictionary("settings", Dictionary.EMPTY_DICTIONARY).get(key);
  }

  @Nullable
  public String getStringSetting(@Nullable String key) {
    Object value = getSetting(key);
    return value == null ? null : value.toString();
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitBuildFile(this);
  }
}
