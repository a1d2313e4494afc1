// Stand-in for the IDE platform: the Build view of a project; it keeps the events of each build (the host prints them).
package com.intellij.build;

import com.intellij.build.events.BuildEvent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public final class BuildViewManager {
  private final List<BuildEvent> myEvents = new CopyOnWriteArrayList<>();

  public BuildViewManager(Project project) {
  }

  public void onEvent(Object buildId, BuildEvent event) {
    myEvents.add(event);
  }

  /** The events of all builds so far, in the order they came. */
  public List<BuildEvent> getEvents() {
    return myEvents;
  }
}
