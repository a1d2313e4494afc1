// Stand-in for the IDE platform: the arguments of a command line, in order.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public void addAll(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  /**
   * Splits on whitespace only here; the platform's parser keeps a quoted argument with spaces
   * together.
   */
  public void addParametersString(String parameters) {
    if (parameters != null) {
      for (String p : parameters.trim().split("\\s+")) if (!p.isEmpty()) myParameters.add(p);
    }
  }

  public List<String> getList() {
    return new ArrayList<>(myParameters);
  }

  public List<String> getParameters() {
    return myParameters;
  }

  public String[] getArray() {
    return myParameters.toArray(new String[0]);
  }

  public void clearAll() {
    myParameters.clear();
  }

}
