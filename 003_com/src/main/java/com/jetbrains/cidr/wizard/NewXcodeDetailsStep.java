/*
 * Abstract wizard step that shows a panel of template-specific details. getComponent builds the
 * panel once through createComponent and refreshes it with the current template on every call.
 * dispose saves the panel's values, canFinish blocks finishing while a field is invalid, and
 * commit returns the gathered values as a name-to-value map. getValue reads a value from common
 * Swing controls. iterateComponents visits the panel's controls that are tagged with KEY.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.util.PairFunction;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeDetailsStep<T extends XcodeTemplate> extends NewXcodeStepAdapter {
  /**
   * Stays null until getComponent first runs; getPreferredFocusedComponent, canFinish and commit
   * dereference it without a check, so they need getComponent to have been called first.
   */
  protected DetailsComponent myComponent;

  public NewXcodeDetailsStep(@NotNull final Disposable disposable) {
    super(disposable);
  }

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = createComponent();
    }
    // Runs on every call, not only on creation, so the panel follows the latest template, which
    // may be null.
    myComponent.updateStateIfNeeded(getTemplate());
    return myComponent;
  }

  @NotNull
  protected abstract DetailsComponent createComponent();

  @Nullable
  protected abstract T getTemplate();

  @Override
  public void dispose() {
    // Values are saved only if the panel was ever built.
    if (myComponent != null) {
      myComponent.saveValues();
    }
    super.dispose();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myComponent.getPreferredFocusedComponent(true);
  }

  @Override
  public boolean canFinish() {
    // requestFocusInInvalidField returns true when it moved focus to an invalid field, so
    // finishing is allowed only when it found none.
    return !myComponent.requestFocusInInvalidField();
  }

  @NotNull
  public Map<String, Object> commit() {
    return myComponent.gatherValues();
  }

  @Nullable
  protected static Object getValue(@Nullable final JComponent c) {
    Object value = null;
    if (c instanceof JTextField) {
      value = ((JTextField)c).getText().trim();
    }
    else if (c instanceof JCheckBox) {
      value = ((JCheckBox)c).isSelected();
    }
    else if (c instanceof JComboBox) {
      JComboBox<?> comboBox = (JComboBox<?>)c;
      // An editable combo box reports its editor item, so typed text counts; a ComboBoxValue is
      // then unwrapped to its value.
      value = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
      if (value instanceof NewXcodeProjectDetailsStep.ComboBoxValue) {
        value = ((NewXcodeProjectDetailsStep.ComboBoxValue)value).getValue();
      }
    }
    else if (c instanceof TextFieldWithBrowseButton) {
      value = ((TextFieldWithBrowseButton)c).getText();
    }
    else if (c instanceof JLabel) {
      value = ((JLabel)c).getText();
    }
    return value;
  }

  protected abstract class DetailsComponent extends JPanel {

    /**
     * Client-property key whose String value names the control; iterateComponents passes that name
     * to its callback.
     */
    @NonNls public static final String KEY = "TEMPLATE_KEY";

    /** @return field to focus */
    public abstract JComponent getPreferredFocusedComponent(final boolean focus);

    /** @return true if component was requested focus */
    public abstract boolean requestFocusInInvalidField();

    public abstract void updateStateIfNeeded(@Nullable final T template);

    @NotNull
    public abstract Map<String, Object> gatherValues();

    public abstract void saveValues();

    protected void iterateComponents(final PairFunction<JComponent, String, Boolean> fun) {
      // Expects exactly one child, a container of controls, and looks only at that container's
      // direct children.
      if (getComponentCount() != 1) return;
      final Component panel = getComponent(0);
      if (!(panel instanceof Container)) return;

      for (final Component c : ((Container)panel).getComponents()) {
        if (c instanceof JComponent) {
          final JComponent jc = (JComponent)c;
          final Object property = jc.getClientProperty(KEY);
          // Controls without the KEY property are skipped; a non-String property would fail the
          // cast below.
          if (property == null) continue;

          // The callback returns false to stop the walk early.
          if (!(fun.fun(jc, (String)property))) break;
        }
      }
    }
  }
}
