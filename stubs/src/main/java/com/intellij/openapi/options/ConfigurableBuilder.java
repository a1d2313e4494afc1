// Stand-in for the IDE platform: a settings page made of check boxes, each bound to a getter and a setter: the boxes
// show the getters' values when reset, apply hands the changed values to the setters.
package com.intellij.openapi.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ConfigurableBuilder implements UnnamedConfigurable {
  private final List<CheckBox> myBoxes = new ArrayList<>();

  private static final class CheckBox {
    final JCheckBox box;
    final Supplier<Boolean> getter;
    final Consumer<Boolean> setter;

    CheckBox(String title, Supplier<Boolean> getter, Consumer<Boolean> setter) {
      box = new JCheckBox(title, getter.get());
      this.getter = getter;
      this.setter = setter;
    }
  }

  protected void checkBox(String title, Supplier<Boolean> getter, Consumer<Boolean> setter) {
    myBoxes.add(new CheckBox(title, getter, setter));
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (CheckBox box : myBoxes) panel.add(box.box);
    return panel;
  }

  @Override
  public boolean isModified() {
    for (CheckBox box : myBoxes) if (box.box.isSelected() != box.getter.get()) return true;
    return false;
  }

  @Override
  public void apply() {
    for (CheckBox box : myBoxes) if (box.box.isSelected() != box.getter.get()) box.setter.accept(box.box.isSelected());
  }

  @Override
  public void reset() {
    for (CheckBox box : myBoxes) box.box.setSelected(box.getter.get());
  }
}
