// Stand-in for the IDE platform: a command line to start a process (executable, arguments, folder, environment).
package com.intellij.execution.configurations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends com.intellij.openapi.util.UserDataHolderBase {
  /**
   * Always UTF-8 here; the platform's defaults to the system charset and can be changed with
   * withCharset.
   */
  public java.nio.charset.Charset getCharset() {
    return java.nio.charset.StandardCharsets.UTF_8;
  }

  private String myExePath;
  private final ParametersList myParametersList = new ParametersList();
  private final List<String> myParameters = myParametersList.getParameters();
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  /**
   * Has no setter here, so it stays false; the platform's withRedirectErrorStream can turn it on.
   */
  private boolean myRedirectErrorStream;

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public String getExePath() {
    return myExePath;
  }

  public GeneralCommandLine withExePath(String exePath) {
    myExePath = exePath;
    return this;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public GeneralCommandLine withParameters(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
    return this;
  }

  public GeneralCommandLine withParameters(List<String> parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public ParametersList getParametersList() {
    return myParametersList;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
    return this;
  }

  public GeneralCommandLine withWorkDirectory(File dir) {
    myWorkDirectory = dir;
    return this;
  }

  public void setWorkDirectory(String path) {
    withWorkDirectory(path);
  }

  /** The environment the command's own is added to: this process's. */
  public Map<String, String> getParentEnvironment() {
    return System.getenv();
  }

  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public GeneralCommandLine withEnvironment(String key, String value) {
    myEnvironment.put(key, value);
    return this;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    myEnvironment.putAll(environment);
    return this;
  }

  public List<String> getCommandLineList(String exeName) {
    List<String> result = new ArrayList<>();
    result.add(exeName != null ? exeName : myExePath);
    result.addAll(myParameters);
    return result;
  }

  /**
   * Joins with single spaces and no quoting here; the platform's quotes arguments that contain
   * spaces.
   */
  public String getCommandLineString() {
    return String.join(" ", getCommandLineList(null));
  }

  public ProcessBuilder toProcessBuilder() {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    builder.environment().putAll(myEnvironment);
    builder.redirectErrorStream(myRedirectErrorStream);
    return builder;
  }

  public Process createProcess() throws com.intellij.execution.ExecutionException {
    try {
      return toProcessBuilder().start();
    }
    catch (IOException e) {
      throw new com.intellij.execution.ExecutionException(e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }

  public void setWorkDirectory(java.io.File dir) {
    withWorkDirectory(dir);
  }
}
