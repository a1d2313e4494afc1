// Stand-in for the IDE platform: settings editors shown as tabs, each reset and applied in turn.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Pair;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

public class SettingsEditorGroup<T> extends SettingsEditor<T> {
  private final List<Pair<String, SettingsEditor<T>>> myEditors = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public void addEditor(String name, SettingsEditor<? extends T> editor) {
    myEditors.add(Pair.create(name, (SettingsEditor<T>)editor));
  }

  public List<Pair<String, SettingsEditor<T>>> getEditors() {
    return myEditors;
  }

  @Override
  protected void resetEditorFrom(T t) {
    for (Pair<String, SettingsEditor<T>> each : myEditors) each.second.resetFrom(t);
  }

  @Override
  protected void applyEditorTo(T t) throws ConfigurationException {
    for (Pair<String, SettingsEditor<T>> each : myEditors) each.second.applyTo(t);
  }

  @Override
  protected JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    for (Pair<String, SettingsEditor<T>> each : myEditors) tabs.addTab(each.first, each.second.getComponent());
    return tabs;
  }
}
