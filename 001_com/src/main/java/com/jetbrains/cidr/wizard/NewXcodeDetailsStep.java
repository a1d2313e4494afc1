/*
 * Provides a wizard step that builds its details panel lazily and hands back the panel's field
 * values as a map. Each time getComponent runs, it refreshes the panel against the template the
 * subclass reports. Subclasses supply the panel and the template. The inner abstract panel class
 * defines the contract for focusing, refreshing, gathering and saving. Disposal saves the panel's
 * values before the panel is released, and getValue turns the common Swing widgets into plain
 * values.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeDetailsStep<T extends XcodeTemplate> extends NewXcodeStepAdapter {
  /**
   * Created on the first getComponent call and cleared on dispose. The focus, finish and commit
   * methods dereference it, so getComponent must have run before them.
   */
  protected DetailsComponent myComponent;

  public NewXcodeDetailsStep(@NotNull Disposable parentDisposable) {
    super(parentDisposable);
  }

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = createComponent();
    }
    // Runs on every call, not only on creation, so a template chosen in an earlier step is
    // reflected when this step is shown again. The panel decides for itself whether anything
    // changed.
    myComponent.updateStateIfNeeded(getTemplate());
    return myComponent;
  }

  @NotNull
  protected abstract DetailsComponent createComponent();

  @Nullable
  protected abstract T getTemplate();

  @Override
  public void dispose() {
    if (myComponent != null) {
      // Values are saved while the panel still exists, then the reference is dropped before the
      // superclass disposal runs.
      myComponent.saveValues();
      myComponent = null;
    }
    super.dispose();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myComponent.getPreferredFocusedComponent(true);

  }

  @Override
  public boolean canFinish() {
    // requestFocusInInvalidField returns true when it found a field needing input, and that
    // refuses finishing.
    return !myComponent.requestFocusInInvalidField();
  }

  protected abstract class DetailsComponent extends JPanel {

    public abstract JComponent getPreferredFocusedComponent(boolean force);

    public abstract boolean requestFocusInInvalidField();

    public abstract void updateStateIfNeeded(@Nullable T selected);

    public abstract Map<String, Object> gatherValues();

    public abstract void saveValues();
  }

  public Map<String, Object> commit() {
    return myComponent.gatherValues();
  }

  @Nullable
  protected static Object getValue(@Nullable JComponent component) {
    Object value = null;

    if (component instanceof JTextField) {
      value = ((JTextField)component).getText().trim();
    }
    else if (component instanceof JCheckBox) {
      value = ((JCheckBox)component).isSelected();
    }
    else if (component instanceof JComboBox) {
      value = ((JComboBox)component).getSelectedItem();
    }
    else if (component instanceof TextFieldWithBrowseButton) {
      value = ((TextFieldWithBrowseButton)component).getText();
    }
    else if (component instanceof JLabel) {
      value = ((JLabel)component).getText();
    }

    return value;
  }
}
