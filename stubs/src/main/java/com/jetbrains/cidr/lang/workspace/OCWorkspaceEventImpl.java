// Stand-in for the C-family engine: a workspace change event (which parts of the workspace changed).
package com.jetbrains.cidr.lang.workspace;

public class OCWorkspaceEventImpl extends OCWorkspaceListener.OCWorkspaceEvent {
  public OCWorkspaceEventImpl(boolean resolveConfigurationsChanged, boolean sourceFilesChanged, boolean compilerSettingsChanged,
                              boolean clientVersionChanged) {
    super(resolveConfigurationsChanged, sourceFilesChanged, compilerSettingsChanged, clientVersionChanged);
  }
}
