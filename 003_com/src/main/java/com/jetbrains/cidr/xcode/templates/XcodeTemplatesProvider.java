/*
 * Extension point letting plugins add project templates to the category-keyed map before it is
 * made read-only.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;
import java.util.Map;

public interface XcodeTemplatesProvider {
  ExtensionPointName<XcodeTemplatesProvider> EP_NAME = new ExtensionPointName<>("appcode.xcodeTemplatesProvider");

  void addTemplates(Map<String, List<XcodeProjectTemplate>> projectTemplates);
}
