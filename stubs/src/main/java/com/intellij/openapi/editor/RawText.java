// Stand-in for the IDE platform: the raw text of the clipboard before preprocessing.
package com.intellij.openapi.editor;

public final class RawText {
  public String rawText;

  public RawText(String rawText) {
    this.rawText = rawText;
  }
}
