// Stand-in for the C-family engine: puts a run's program parameters, working directory and environment on its command line.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.project.Project;

public class CidrCommandLineConfigurator {
  protected final Project myProject;
  protected final CidrProgramParameters myParameters;

  public CidrCommandLineConfigurator(Project project, CidrProgramParameters parameters) {
    myProject = project;
    myParameters = parameters;
  }

  public void configureCommandLine(GeneralCommandLine cl) throws ExecutionException {
    ParametersList parameters = new ParametersList();
    parameters.addParametersString(myParameters.getProgramParameters());
    cl.addParameters(parameters.getList());
    String workingDirectory = myParameters.getWorkingDirectory();
    if (workingDirectory != null && !workingDirectory.isEmpty()) cl.withWorkDirectory(workingDirectory);
    else if (myProject != null && myProject.getBasePath() != null) cl.withWorkDirectory(myProject.getBasePath());
    cl.withEnvironment(myParameters.getEnvs());
  }
}
