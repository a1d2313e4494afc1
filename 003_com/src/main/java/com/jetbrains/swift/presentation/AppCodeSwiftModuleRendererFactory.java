/*
 * Shows the SDK in Swift module rendering only when the project's Xcode metadata lists more than
 * one SDK.
 */
package com.jetbrains.swift.presentation;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import org.jetbrains.annotations.NotNull;

public final class AppCodeSwiftModuleRendererFactory extends SwiftModuleRendererFactory {
  @Override
  protected boolean shouldDisplaySdk(@NotNull Project project) {
    return XcodeMetaData.getInstance(project).getSdks().size() > 1;
  }
}
