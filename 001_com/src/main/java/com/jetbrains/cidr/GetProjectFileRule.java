/*
 * Looks up which project contains the current file, using XcodeMetaData, and returns it as a
 * data-context value. It returns null when the data context supplies no file or no project.
 */
package com.jetbrains.cidr;

import com.intellij.ide.impl.dataRules.GetDataRule;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

public class GetProjectFileRule implements GetDataRule {
  public Object getData(DataProvider provider) {
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(provider);
    Project project = CommonDataKeys.PROJECT.getData(provider);
    if (file == null || project == null) return null;

    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    return metaData.findContainingProject(file);
  }
}
