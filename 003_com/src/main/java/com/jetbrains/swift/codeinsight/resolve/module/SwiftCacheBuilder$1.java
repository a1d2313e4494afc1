/*
 * Symbol-building task that rebuilds Swift module symbols for the stored project. When run,
 * process builds FAST-mode initial build info whose file list holds a single empty, nameless
 * in-memory Swift file, then passes that info and the caller's indicator to a new Swift
 * symbol-building activity.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.symtable.OCBuildingActivityProgressIndicator;
import com.jetbrains.cidr.lang.symbols.symtable.OCInitialBuildingInfo;
import com.jetbrains.cidr.lang.symbols.symtable.OCSymbolTablesBuildingActivity;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBuildingActivity;

import org.jetbrains.annotations.NotNull;

class SwiftCacheBuilder$1 extends OCSymbolTablesBuildingActivity.SymbolBuildingTask {
  final Project project;

  SwiftCacheBuilder$1(OCSymbolTablesBuildingActivity activity, String taskName, Project project) {
    // SymbolBuildingTask is an inner class of the activity
    activity.super(taskName);
    this.project = project;
  }

  @Override
  protected void process(@NotNull final OCBuildingActivityProgressIndicator indicator) {
    OCInitialBuildingInfo userData = new OCInitialBuildingInfo(project, OCSymbolTablesBuildingActivity.Mode.FAST);
    // The file list is never empty and its only entry has Swift file type.
    userData.setAllFiles(ContainerUtil.createMaybeSingletonList(new LightVirtualFile("", SwiftFileType.INSTANCE, "")));
    new SwiftSymbolBuildingActivity().build(indicator, userData);
  }
}
