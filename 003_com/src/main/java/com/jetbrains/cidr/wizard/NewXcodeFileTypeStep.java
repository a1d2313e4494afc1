/*
 * Fills the shared template page with the file templates and gives it two state keys. These keys
 * differ from those of NewXcodeProjectTypeStep, so the file wizard's category and template
 * settings stay apart from the project and target ones.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplatesManager;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The New File wizard's first page: the Xcode file templates by platform and category. */
public abstract class NewXcodeFileTypeStep extends NewXcodeTypeStep<XcodeFileTemplate> {
  public NewXcodeFileTypeStep(@NotNull Disposable parent) {
    super(parent);
  }

  @Override
  protected Map<String, List<XcodeFileTemplate>> getTemplates() {
    // The file templates, keyed by the strings the base page groups them under.
    return XcodeTemplatesManager.getFileTemplates();
  }

  @Override
  protected @NotNull String getLeftStateKey() {
    return "NewXcodeFile.category";
  }

  @Override
  protected @NotNull String getRightStateKey() {
    return "NewXcodeFile.template";
  }
}
