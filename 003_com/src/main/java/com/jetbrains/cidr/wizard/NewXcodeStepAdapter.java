package com.jetbrains.cidr.wizard;

import com.intellij.ide.wizard.StepAdapter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

/**
 * A page of the New Xcode Project/Target and New File wizards, disposed with its wizard; it tells whether the wizard
 * may finish on it.
 */
public abstract class NewXcodeStepAdapter extends StepAdapter implements Disposable {
  public NewXcodeStepAdapter(@NotNull Disposable parent) {
    Disposer.register(parent, this);
  }

  public abstract boolean canFinish();

  @Override
  public void dispose() {
  }
}
