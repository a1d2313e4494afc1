// Stand-in for the IDE platform's external-system import: the project's linked external projects and their settings.
package com.intellij.openapi.externalSystem.settings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractExternalSystemSettings<SS extends AbstractExternalSystemSettings<SS, PS, L>, PS extends ExternalProjectSettings, L> {
  private final Topic<L> myChangesTopic;
  private final Project myProject;
  /** Linked projects' settings by external project path. */
  private final Map<String, PS> myLinkedProjectsSettings = new LinkedHashMap<>();

  protected AbstractExternalSystemSettings(Topic<L> topic, Project project) {
    myChangesTopic = topic;
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract void subscribe(ExternalSystemSettingsListener<PS> listener, Disposable parentDisposable);

  protected void doSubscribe(L listener, Disposable parentDisposable) {
    myProject.getMessageBus().connect(parentDisposable).subscribe(myChangesTopic, listener);
  }

  protected abstract void copyExtraSettingsFrom(SS settings);

  protected abstract void checkSettings(PS old, PS current);

  public Collection<PS> getLinkedProjectsSettings() {
    return Collections.unmodifiableCollection(new ArrayList<>(myLinkedProjectsSettings.values()));
  }

  public PS getLinkedProjectSettings(String linkedProjectPath) {
    return myLinkedProjectsSettings.get(linkedProjectPath);
  }

  /** Links a project; an already linked path is an error, as in the platform. */
  public void linkProject(PS settings) {
    String path = settings.getExternalProjectPath();
    if (myLinkedProjectsSettings.containsKey(path)) {
      throw new IllegalArgumentException("Project is already linked: " + path);
    }
    myLinkedProjectsSettings.put(path, settings);
    L publisher = myProject.getMessageBus().syncPublisher(myChangesTopic);
    if (publisher instanceof ExternalSystemSettingsListener) {
      @SuppressWarnings("unchecked") ExternalSystemSettingsListener<PS> listener = (ExternalSystemSettingsListener<PS>)publisher;
      listener.onProjectsLinked(Collections.singleton(settings));
    }
  }

  protected void fillState(State<PS> state) {
    // The saved state keeps the linked settings in the order they were linked, unlike the
    // platform, which stores them in a TreeSet sorted by the settings' own ordering. This stub's
    // ExternalProjectSettings defines no such ordering.
    state.setLinkedExternalProjectsSettings(new LinkedHashSet<>(myLinkedProjectsSettings.values()));
  }

  protected void loadState(State<PS> state) {
    myLinkedProjectsSettings.clear();
    Set<PS> settings = state.getLinkedExternalProjectsSettings();
    if (settings == null) return;
    for (PS ps : settings) {
      myLinkedProjectsSettings.put(ps.getExternalProjectPath(), ps);
    }
  }

  public interface State<S> {
    Set<S> getLinkedExternalProjectsSettings();

    void setLinkedExternalProjectsSettings(Set<S> settings);
  }
}
