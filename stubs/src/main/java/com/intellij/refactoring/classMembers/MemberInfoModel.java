// Stand-in for the IDE platform: what a member-selection table may check (none asked here).
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> {
}
