// Stand-in for the IDE platform: an extension naming the bundled live-template files of a language.
package com.intellij.codeInsight.template.impl;

public interface DefaultLiveTemplatesProvider {
  String[] getDefaultLiveTemplateFiles();

  String[] getHiddenLiveTemplateFiles();
}
