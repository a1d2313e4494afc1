/*
 * Holds the objects read from the current user's .pbxuser file next to the project file, keyed by
 * id. A project object's extension is the user object that has the same id. load parses into a
 * fresh map and only then replaces the shared map's contents, which findById and findExtensionFor
 * read.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxReader;
import com.jetbrains.objc.OCLog;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXUserFile {

  @NotNull
  private final PBXProjectFile projectFile;
  @NotNull
  private final RWAMap<PbxId, PBXObject> objectsById;

  private volatile boolean loaded = false;

  public PBXUserFile(@NotNull PBXProjectFile projectFile) {
    this.projectFile = projectFile;
    objectsById = projectFile.createRWAObjectsMap();
  }

  public void load() throws IOException {
    // Once a load has completed, any later reload must run with write access.
    if (loaded) ApplicationManager.getApplication().assertWriteAccessAllowed();

    VirtualFile projectRoot = projectFile.getPBXProjFile().getParent();
    if (projectRoot == null) return;

    final VirtualFile pbxuserFile = projectRoot.findChild(SystemProperties.getUserName() + ".pbxuser");
    // A missing folder or file returns early, leaving the map unchanged and loaded still false.
    if (pbxuserFile == null) return;

    final CharSequence data;
    try {
      data = PBXProjectFile.loadFile(pbxuserFile);
    }
    catch (IOException e) {
      OCLog.LOG.warn("Cannot read PbxUser file", e);
      return;
    }

    try {
      // Parsing into a local map first means an invalid file leaves the earlier objects in place.
      final LinkedHashMap<PbxId, PBXObject> objectsById = new LinkedHashMap<PbxId, PBXObject>();
      PbxReader.readFile(true, data, projectFile, objectsById);

      this.objectsById.clear();
      this.objectsById.putAll(objectsById);
    }
    catch (InvalidSpecException e) {
      OCLog.LOG.warn("PbxUser file is invalid: " + pbxuserFile, e);
    }
    // This is also reached after the invalid-file warning, so later calls still require write
    // access.
    loaded = true;
  }

  @NotNull
  public PBXProjectFile getProjectFile() {
    return projectFile;
  }

  @Nullable
  public PBXObject findById(@Nullable PbxId id) {
    return id == null ? null : objectsById.get(id);
  }

  @Nullable
  public PBXObject findExtensionFor(@Nullable PBXObject object) {
    return object == null ? null : findById(object.getId());
  }
}
