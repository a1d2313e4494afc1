// Stand-in for the C-family engine: the program arguments, working directory and environment of a run.
package com.jetbrains.cidr.execution;

import java.util.LinkedHashMap;
import java.util.Map;

public class CidrProgramParameters {
  private String myProgramParameters;
  private String myWorkingDirectory;
  private Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvs = true;

  public String getProgramParameters() {
    return myProgramParameters;
  }

  public void setProgramParameters(String value) {
    myProgramParameters = value;
  }

  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(String value) {
    myWorkingDirectory = value;
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public void setEnvs(Map<String, String> envs) {
    myEnvs = new LinkedHashMap<>(envs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }
}
