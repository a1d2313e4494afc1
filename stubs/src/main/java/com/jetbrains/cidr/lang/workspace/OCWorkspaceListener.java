// Stand-in for the C-family engine: told when the workspace (its files or configurations) changed.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.util.messages.Topic;

public interface OCWorkspaceListener {
  Topic<OCWorkspaceListener> TOPIC = new Topic<>("OCWorkspace changes", OCWorkspaceListener.class);

  default void workspaceChanged(OCWorkspaceEvent event) {
  }

  /** The selected resolve configuration changed. */
  default void selectedResolveConfigurationChanged() {
  }

  /** What changed. */
  class OCWorkspaceEvent {
    private final boolean myResolveConfigurationsChanged;
    private final boolean mySourceFilesChanged;
    private final boolean myCompilerSettingsChanged;
    private final boolean myClientVersionChanged;

    public OCWorkspaceEvent(boolean resolveConfigurationsChanged, boolean sourceFilesChanged, boolean compilerSettingsChanged,
                            boolean clientVersionChanged) {
      myResolveConfigurationsChanged = resolveConfigurationsChanged;
      mySourceFilesChanged = sourceFilesChanged;
      myCompilerSettingsChanged = compilerSettingsChanged;
      myClientVersionChanged = clientVersionChanged;
    }

    public boolean isResolveConfigurationsChanged() {
      return myResolveConfigurationsChanged;
    }

    public boolean isSourceFilesChanged() {
      return mySourceFilesChanged;
    }

    public boolean isCompilerSettingsChanged() {
      return myCompilerSettingsChanged;
    }

    public boolean compilerSettingsChanged() {
      return myCompilerSettingsChanged;
    }

    public boolean isClientVersionChanged() {
      return myClientVersionChanged;
    }
  }
}
