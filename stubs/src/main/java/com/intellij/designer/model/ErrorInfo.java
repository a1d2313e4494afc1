// Stand-in for the IDE platform's UI designer: a problem of a property the table marks (its name and message).
package com.intellij.designer.model;

public class ErrorInfo {
  private final String myName;
  private final String myMessage;

  public ErrorInfo(String name, String message) {
    myName = name;
    myMessage = message;
  }

  public String getName() { return myName; }
  public String getMessage() { return myMessage; }
}
