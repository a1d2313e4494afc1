/*
 * Supplies the context project group for an action. A group already present under
 * OCDataKeys.CONTEXT_GROUP wins. Otherwise the group comes from the current virtual file, through
 * its containing project file and the parent of one of its references.
 */
package com.jetbrains.cidr;

import com.intellij.ide.impl.dataRules.GetDataRule;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

public class GetGroupRule implements GetDataRule {

  @Override
  public Object getData(DataProvider provider) {
    PBXGroup groupData = OCDataKeys.CONTEXT_GROUP.getData(provider);
    if (groupData != null) {
      return groupData;
    }
    VirtualFile virtualFileData = CommonDataKeys.VIRTUAL_FILE.getData(provider);
    Project projectData = CommonDataKeys.PROJECT.getData(provider);
    // Both file and project are required; if either is absent, or the file belongs to no project,
    // the result is null.
    if (virtualFileData != null && projectData != null) {
      PBXProjectFile container = XcodeMetaData.getInstance(projectData).findContainingProject(virtualFileData);
      if (container != null) {
        // A file can be referenced more than once; references without a parent are skipped, and
        // the first one with a parent group decides.
        for (PBXReference reference : container.findReferences(virtualFileData)) {
          PBXGroup candidateGroup = reference.getParent();
          if (candidateGroup != null) {
            return candidateGroup;
          }
        }
      }
    }
    return null;
  }
}
