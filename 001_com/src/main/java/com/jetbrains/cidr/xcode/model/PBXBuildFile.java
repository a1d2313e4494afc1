/*
 * Model object for a build file entry. It points through its fileRef attribute to a PBXReference
 * and holds an optional settings dictionary. Its target and phase are not stored on the object.
 * Each call asks the owning PBXProjectFile for them, and getTarget, getPhase and getPhaseType all
 * go through that single lookup.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXBuildFile extends PBXObject {
  public PBXBuildFile(PBXProjectFile projectFile) {
    super(projectFile);
  }

  @Override
  public String getComment() {
    final PBXReference fileRef = getFileRef();
    final PBXBuildPhase buildPhase = getPhase();

    if (fileRef != null && buildPhase != null) {
      final String fileRefComment = fileRef.getComment();
      // Joins the reference comment, " in ", and the phase comment. If the reference has no
      // comment the result is null, with no fallback.
      return fileRefComment != null ? fileRefComment + " in " + buildPhase.getComment() : null;
    }

    // Used only when the reference or the phase can't be resolved.
    return super.getComment();
  }

  @Nullable
  public PBXReference getFileRef() {
    return resolveAttribute("fileRef", PBXReference.class);
  }

  @Nullable
  public PbxId getFileRefId() {
    // Reads the raw attribute without resolving it; only an id string yields an id, any
    // other value gives null.
    final Object value = getAttribute("fileRef", null);
    return value instanceof String ? PbxId.fromString((String)value) : null;
  }

  @Nullable
  public VirtualFile findFile() {
    final PBXReference fileRef = getFileRef();
    return fileRef == null ? null : fileRef.findFile();
  }

  @Nullable
  public PBXTarget getTarget() {
    return Pair.getFirst(getTargetAndPhase());
  }

  @Nullable
  public PBXBuildPhase getPhase() {
    return Pair.getSecond(getTargetAndPhase());
  }

  @Nullable
  public PBXBuildPhase.PhaseType getPhaseType() {
    final PBXBuildPhase phase = getPhase();
    return phase == null ? null : phase.getType();
  }

  @Nullable
  public Pair<PBXTarget, PBXBuildPhase> getTargetAndPhase() {
    // Each call repeats the lookup in the project file.
    return getFile().getTargetAndPhase(this);
  }

  @Nullable
  public Object getSetting(@Nullable final String key) {
    // A missing settings attribute is treated as an empty dictionary, so any key then gives null.
    return getDictionary("settings", Dictionary.EMPTY_DICTIONARY).get(key);
  }

  @Nullable
  public String getStringSetting(@Nullable final String key) {
    final Object value = getSetting(key);
    return value == null ? null : value.toString();
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitBuildFile(this);
  }
}
