// Stand-in for the IDE platform: a PSI tree change with its kind.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeEvent;

public class PsiTreeChangeEventImpl extends PsiTreeChangeEvent {
  public enum PsiEventType {
    BEFORE_CHILD_ADDITION, BEFORE_CHILD_REMOVAL, BEFORE_CHILD_REPLACEMENT, BEFORE_CHILD_MOVEMENT, BEFORE_CHILDREN_CHANGE, BEFORE_PROPERTY_CHANGE,
    CHILD_ADDED, CHILD_REMOVED, CHILD_REPLACED, CHILD_MOVED, CHILDREN_CHANGED, PROPERTY_CHANGED
  }

  private PsiEventType myCode;
  private boolean isGenericChange;

  public PsiTreeChangeEventImpl(PsiManager manager) {
    super(manager);
  }

  public PsiEventType getCode() { return myCode; }
  public void setCode(PsiEventType code) { myCode = code; }
  public boolean isGenericChange() { return isGenericChange; }
  public void setGenericChange(boolean genericChange) { isGenericChange = genericChange; }
  public void setParent(PsiElement parent) { myParent = parent; }
  public void setOldParent(PsiElement oldParent) { myOldParent = oldParent; }
  public void setNewParent(PsiElement newParent) { myNewParent = newParent; }
  public void setChild(PsiElement child) { myChild = child; }
  public void setOldChild(PsiElement oldChild) { myOldChild = oldChild; }
  public void setNewChild(PsiElement newChild) { myNewChild = newChild; }
  public void setElement(PsiElement element) { myElement = element; }
  public void setFile(PsiFile file) { myFile = file; }
  public void setOffset(int offset) { myOffset = offset; }
  public int getOffset() { return myOffset; }
  public void setPropertyName(String propertyName) { myPropertyName = propertyName; }
  public void setOldValue(Object oldValue) { myOldValue = oldValue; }
  public void setNewValue(Object newValue) { myNewValue = newValue; }

  @Override
  public String toString() {
    return "PsiTreeChangeEventImpl{" + myCode + ", parent=" + myParent + "}";
  }
}
