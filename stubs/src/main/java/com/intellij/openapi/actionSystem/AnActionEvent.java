// Stand-in for the IDE platform: one invocation of an action, with its data context.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final String myPlace;

  public AnActionEvent(DataContext dataContext, String place) {
    myDataContext = dataContext;
    myPlace = place;
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  private final Presentation myPresentation = new Presentation();

  /** How the action shows for this event (update methods enable or hide it here). */
  public Presentation getPresentation() {
    return myPresentation;
  }

  public String getPlace() {
    return myPlace;
  }

  public <T> T getData(DataKey<T> key) {
    return key.getData(myDataContext);
  }

  /** The input event that invoked the action; none when it was invoked by a command. */
  public java.awt.event.InputEvent getInputEvent() {
    return null;
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }
}
