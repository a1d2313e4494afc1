package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.io.File;
import java.util.Collection;

/** More folders the template manager reads Xcode templates from, besides the Xcode installation's. */
public interface XcodeTemplatePathsProvider {
  ExtensionPointName<XcodeTemplatePathsProvider> EP_NAME = new ExtensionPointName<>("appcode.xcodeTemplatePathsProvider");

  Collection<File> getTemplatePaths();
}
