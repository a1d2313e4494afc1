// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content;

public interface Content {
  ContentManager getManager();
}
