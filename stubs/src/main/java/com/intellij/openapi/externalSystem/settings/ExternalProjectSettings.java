// Stand-in for the IDE platform's external-system import: settings of one linked external project.
package com.intellij.openapi.externalSystem.settings;

public abstract class ExternalProjectSettings implements Cloneable {
  private String myExternalProjectPath;
  private boolean myUseAutoImport;

  public String getExternalProjectPath() {
    return myExternalProjectPath;
  }

  public void setExternalProjectPath(String externalProjectPath) {
    myExternalProjectPath = externalProjectPath;
  }

  public boolean isUseAutoImport() {
    return myUseAutoImport;
  }

  public void setUseAutoImport(boolean useAutoImport) {
    myUseAutoImport = useAutoImport;
  }

  /** Defaults of a newly linked project. */
  public void setupNewProjectDefault() {
    myUseAutoImport = false;
  }

  @Override
  public abstract ExternalProjectSettings clone();

  protected void copyTo(ExternalProjectSettings receiver) {
    receiver.myExternalProjectPath = myExternalProjectPath;
    receiver.myUseAutoImport = myUseAutoImport;
  }
}
