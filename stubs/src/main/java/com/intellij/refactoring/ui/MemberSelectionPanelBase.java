// Stand-in for the IDE platform: a titled panel holding a member-selection table.
package com.intellij.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import java.awt.BorderLayout;
import javax.swing.JPanel;

public class MemberSelectionPanelBase<T extends PsiElement, M extends MemberInfoBase<T>, U extends AbstractMemberSelectionTable<T, M>> extends JPanel {
  private final U myTable;

  public MemberSelectionPanelBase(String title, U table) {
    super(new BorderLayout());
    myTable = table;
    add(table, BorderLayout.CENTER);
  }

  public U getTable() { return myTable; }
}
