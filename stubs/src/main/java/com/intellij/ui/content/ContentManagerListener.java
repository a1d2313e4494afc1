// Stand-in for the IDE platform: told when tabs of a tool window are added or removed (the host's tab managers tell it nothing).
package com.intellij.ui.content;

public interface ContentManagerListener {
}
