// Stand-in for the C-family engine: a run configuration that builds a target in a build configuration and runs it
// with program parameters, a working directory and environment variables (stored in its XML element).
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CidrRunConfiguration<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>>
  extends LocatableConfigurationBase<Object> {
  private BuildTargetAndConfigurationData myTargetAndConfigurationData;
  private String myProgramParameters;
  private String myWorkingDirectory;
  private Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvs = true;

  protected CidrRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public abstract CidrBuildConfigurationHelper<BC, TARGET> getHelper();

  public BuildTargetAndConfigurationData getTargetAndConfigurationData() {
    return myTargetAndConfigurationData;
  }

  public void setTargetAndConfigurationData(BuildTargetAndConfigurationData data) {
    myTargetAndConfigurationData = data;
  }

  protected BuildTargetAndConfigurationData createBuildTargetAndConfigurationData(String projectName, String targetName,
                                                                                  String configurationName) {
    return new BuildTargetAndConfigurationData(projectName, targetName, configurationName);
  }

  public boolean canRunOn(ExecutionTarget target) {
    return true;
  }

  public String suggestNameForTarget() {
    BuildTargetAndConfigurationData data = myTargetAndConfigurationData;
    return data == null || data.target == null ? null : data.target.targetName;
  }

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

  /**
   * The body is empty in this stub, so no setting is ever reported as wrong, whereas the engine's
   * run configuration checks its settings here, for example that a target is selected.
   */
  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  @Override
  public void readExternal(Element element) {
    super.readExternal(element);
    String target = element.getAttributeValue("TARGET_NAME");
    String config = element.getAttributeValue("CONFIG_NAME");
    myTargetAndConfigurationData = target == null && config == null
                                   ? null
                                   : createBuildTargetAndConfigurationData(element.getAttributeValue("PROJECT_NAME"), target, config);
    myProgramParameters = element.getAttributeValue("PROGRAM_PARAMS");
    myWorkingDirectory = element.getAttributeValue("WORKING_DIR");
    myPassParentEnvs = !"false".equals(element.getAttributeValue("PASS_PARENT_ENVS"));
    myEnvs = new LinkedHashMap<>();
    Element envs = element.getChild("envs");
    if (envs != null) {
      for (Object o : envs.getChildren("env")) {
        Element env = (Element)o;
        myEnvs.put(env.getAttributeValue("name"), env.getAttributeValue("value"));
      }
    }
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    BuildTargetAndConfigurationData data = myTargetAndConfigurationData;
    if (data != null) {
      if (data.target != null) {
        if (data.target.projectName != null) element.setAttribute("PROJECT_NAME", data.target.projectName);
        element.setAttribute("TARGET_NAME", data.target.targetName);
      }
      if (data.configurationName != null) element.setAttribute("CONFIG_NAME", data.configurationName);
    }
    if (myProgramParameters != null) element.setAttribute("PROGRAM_PARAMS", myProgramParameters);
    if (myWorkingDirectory != null) element.setAttribute("WORKING_DIR", myWorkingDirectory);
    element.setAttribute("PASS_PARENT_ENVS", Boolean.toString(myPassParentEnvs));
    if (!myEnvs.isEmpty()) {
      Element envs = new Element("envs");
      myEnvs.forEach((k, v) -> envs.addContent(new Element("env").setAttribute("name", k).setAttribute("value", v)));
      element.addContent(envs);
    }
  }

  @Override
  public RunConfiguration clone() {
    @SuppressWarnings("unchecked") CidrRunConfiguration<BC, TARGET> result = (CidrRunConfiguration<BC, TARGET>)super.clone();
    result.myEnvs = new LinkedHashMap<>(myEnvs);
    return result;
  }
}
