/*
 * Registers the bundled Swift default live template resource with the platform and declares no
 * hidden template files.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider;

import org.jetbrains.annotations.Nullable;

public class SwiftDefaultLiveTemplatesProvider implements DefaultLiveTemplatesProvider {
  private static final String[] LIVE_TEMPLATES = {"liveTemplates/SwiftDefaultTemplates"};

  public String[] getDefaultLiveTemplateFiles() {
    return LIVE_TEMPLATES;
  }

  @Nullable
  public String[] getHiddenLiveTemplateFiles() {
    return null;
  }
}
