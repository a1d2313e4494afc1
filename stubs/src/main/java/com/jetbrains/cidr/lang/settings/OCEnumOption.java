// Stand-in for the C-family engine: a settings option choosing one value of an enum: a label and a radio button per
// value (its HTML text).
package com.jetbrains.cidr.lang.settings;

import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class OCEnumOption<T extends Enum<T>> {
  private final JLabel myLabel;
  private final T[] myValues;
  private final List<JRadioButton> myButtons = new ArrayList<>();

  public OCEnumOption(String title, T[] values, String[] texts) {
    myLabel = new JLabel(title);
    myValues = values;
    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < values.length; i++) {
      JRadioButton button = new JRadioButton(i < texts.length ? texts[i] : values[i].name());
      group.add(button);
      myButtons.add(button);
    }
    if (!myButtons.isEmpty()) myButtons.get(0).setSelected(true);
  }

  public JLabel getLabel() { return myLabel; }

  public List<JRadioButton> getButtons() { return myButtons; }

  /** The value whose button is selected. */
  public T getSelected() {
    for (int i = 0; i < myButtons.size(); i++) if (myButtons.get(i).isSelected()) return myValues[i];
    return myValues.length == 0 ? null : myValues[0];
  }

  public void selectedValue(T value) {
    for (int i = 0; i < myValues.length; i++) if (myValues[i] == value) myButtons.get(i).setSelected(true);
  }
}
