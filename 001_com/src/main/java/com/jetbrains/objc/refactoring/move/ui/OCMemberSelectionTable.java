/*
 * Adapts the platform member selection table to OCMemberInfo rows: the abstract column is always
 * read-only and empty, and each row gets a blank visibility spacer and an override icon.
 */
package com.jetbrains.objc.refactoring.move.ui;

import com.intellij.icons.AllIcons;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.refactoring.ui.AbstractMemberSelectionTable;
import com.intellij.ui.icons.RowIcon;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ui.EmptyIcon;
import com.jetbrains.cidr.lang.refactoring.move.OCMemberInfo;
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement;

import java.util.Collection;

import javax.swing.Icon;

public class OCMemberSelectionTable extends AbstractMemberSelectionTable<OCSymbolHolderVirtualPsiElement, OCMemberInfo> {


  public OCMemberSelectionTable(final Collection<OCMemberInfo> memberInfos,
                                final MemberInfoModel<OCSymbolHolderVirtualPsiElement, OCMemberInfo> memberInfoModel) {
    super(memberInfos, memberInfoModel, null);
  }

  @Override
  protected boolean isAbstractColumnEditable(final int rowIndex) {
    return false;
  }

  @Override
  protected Object getAbstractColumnValue(final OCMemberInfo memberInfo) {
    return null;
  }

  @Override
  protected void setVisibilityIcon(final OCMemberInfo memberInfo, final RowIcon icon) {
    // Puts a 5-pixel-wide blank icon, as tall as the public icon, into slot 1 of the row icon.
    icon.setIcon(new EmptyIcon(5, PlatformIcons.PUBLIC_ICON.getIconHeight()), 1);
  }

  @Override
  protected Icon getOverrideIcon(final OCMemberInfo memberInfo) {
    final Icon overrideIcon;
    // getOverrides is a three-state Boolean, and Boolean.TRUE.equals avoids unboxing a null. TRUE
    // shows the overriding icon, FALSE shows the implementing icon, and null shows a same-size
    // blank icon so the rows stay aligned.
    if (Boolean.TRUE.equals(memberInfo.getOverrides())) {
      overrideIcon = AllIcons.General.OverridingMethod;
    }
    else if (Boolean.FALSE.equals(memberInfo.getOverrides())) {
      overrideIcon = AllIcons.General.ImplementingMethod;
    }
    else {
      overrideIcon = new EmptyIcon(AllIcons.General.ImplementingMethod.getIconWidth(), AllIcons.General.ImplementingMethod.getIconHeight());
    }
    return overrideIcon;
  }
}
