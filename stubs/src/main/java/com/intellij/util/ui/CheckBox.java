// Stand-in for the IDE platform: a check box bound to a boolean field of an inspection (read when made, written when
// toggled).
package com.intellij.util.ui;

import javax.swing.JCheckBox;
import java.lang.reflect.Field;

public class CheckBox extends JCheckBox {
  public CheckBox(String label, Object owner, String property) {
    super(label);
    try {
      Field field = owner.getClass().getField(property);
      setSelected(field.getBoolean(owner));
      addItemListener(e -> {
        try {
          field.setBoolean(owner, isSelected());
        }
        catch (IllegalAccessException ignored) {
        }
      });
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(property, e);
    }
  }
}
