// Stand-in for the IDE platform: a member shown in a member-selection table (checked or not, its text).
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public abstract class MemberInfoBase<T extends PsiElement> {
  protected final T myMember;
  protected boolean isStatic;
  protected String displayName;
  private boolean isChecked;

  public MemberInfoBase(T member) {
    myMember = member;
  }

  public boolean isStatic() { return isStatic; }
  public String getDisplayName() { return displayName; }
  public boolean isChecked() { return isChecked; }
  public void setChecked(boolean checked) { isChecked = checked; }
}
