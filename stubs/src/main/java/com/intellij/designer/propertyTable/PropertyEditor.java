// Stand-in for the IDE platform's UI designer: the editor of a property value. The table listens for the value being
// committed (then reads getValue and sets it on the property) or the edit cancelled.
package com.intellij.designer.propertyTable;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public abstract class PropertyEditor {
  /** What the table does when an edit ends. */
  public interface Listener {
    void valueCommitted(PropertyEditor source, boolean continueEditing, boolean closeEditorOnError);

    void editingCanceled(PropertyEditor source);
  }

  private final List<Listener> myListeners = new ArrayList<>();

  public abstract JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, InplaceContext inplaceContext);

  public abstract Object getValue() throws Exception;

  public abstract void updateUI();

  public void activate() { }

  public void addPropertyEditorListener(Listener listener) { myListeners.add(listener); }

  public void removePropertyEditorListener(Listener listener) { myListeners.remove(listener); }

  protected final void fireValueCommitted(boolean continueEditing, boolean closeEditorOnError) {
    for (Listener listener : new ArrayList<>(myListeners)) listener.valueCommitted(this, continueEditing, closeEditorOnError);
  }

  protected final void fireEditingCancelled() {
    for (Listener listener : new ArrayList<>(myListeners)) listener.editingCanceled(this);
  }
}
