// Stand-in for the IDE platform: a combo box choosing a visibility (any value set); listeners hear each choice.
package com.intellij.refactoring.ui;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ComboBoxVisibilityPanel<V> extends JPanel {
  protected final JComboBox<V> myComboBox;
  private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

  public ComboBoxVisibilityPanel(V[] options) {
    super(new BorderLayout());
    myComboBox = new JComboBox<>(options);
    myComboBox.addActionListener(e -> {
      for (ChangeListener listener : listeners) listener.stateChanged(new ChangeEvent(this));
    });
    add(myComboBox, BorderLayout.CENTER);
  }

  @SuppressWarnings("unchecked")
  public V getVisibility() {
    return (V)myComboBox.getSelectedItem();
  }

  public void setVisibility(V visibility) {
    myComboBox.setSelectedItem(visibility);
  }

  public void addListener(ChangeListener listener) {
    listeners.add(listener);
  }
}
