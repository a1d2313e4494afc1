// Stand-in for the IDE platform: a panel built by the UI DSL whose components are bound to properties: reset() shows
// the properties' values, apply() writes the components' values to them, isModified() compares.
package com.intellij.openapi.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.JPanel;

public class DialogPanel extends JPanel {
  private final List<Runnable> myApply = new ArrayList<>();
  private final List<Runnable> myReset = new ArrayList<>();
  private final List<BooleanSupplier> myModified = new ArrayList<>();

  public DialogPanel() {
    super(new VerticalFlowLayout());
  }

  /** Binds a component: what apply, reset and isModified do for it. */
  public void bind(Runnable apply, Runnable reset, BooleanSupplier modified) {
    myApply.add(apply);
    myReset.add(reset);
    myModified.add(modified);
  }

  public void apply() { myApply.forEach(Runnable::run); }

  public void reset() { myReset.forEach(Runnable::run); }

  public boolean isModified() { return myModified.stream().anyMatch(BooleanSupplier::getAsBoolean); }
}
