// Stand-in for the IDE platform: marks an XML-based file type whose files get DOM support.
package com.intellij.ide.highlighter;

public interface DomSupportEnabled {
}
