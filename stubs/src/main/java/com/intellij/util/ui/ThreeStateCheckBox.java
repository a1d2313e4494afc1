// Stand-in for the IDE platform: a check box with a third "don't care" state.
package com.intellij.util.ui;

import javax.swing.JCheckBox;

public class ThreeStateCheckBox extends JCheckBox {
  public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

  private State state = State.NOT_SELECTED;
  private boolean thirdStateEnabled = true;

  public ThreeStateCheckBox() {
  }

  public ThreeStateCheckBox(String text) {
    super(text);
  }

  public ThreeStateCheckBox(State initial) {
    setState(initial);
  }

  public ThreeStateCheckBox(String text, State initial) {
    super(text);
    setState(initial);
  }

  public State getState() { return state; }

  public void setState(State state) {
    this.state = state;
    super.setSelected(state == State.SELECTED);
  }

  @Override
  public void setSelected(boolean selected) {
    setState(selected ? State.SELECTED : State.NOT_SELECTED);
  }

  public boolean isThirdStateEnabled() { return thirdStateEnabled; }
  /**
   * This flag is only stored here; the platform's box uses it to let clicks cycle into the
   * don't-care state.
   */
  public void setThirdStateEnabled(boolean b) { thirdStateEnabled = b; }
}
