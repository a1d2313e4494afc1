/*
 * Wraps a member selection table in a scroll pane that fills the centre of a border-layout panel,
 * and exposes that table so callers can read the user's choices.
 */
package com.jetbrains.objc.refactoring.move.ui;

import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.ui.ScrollPaneFactory;
import com.jetbrains.cidr.lang.refactoring.move.OCMemberInfo;
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class OCMemberSelectionPanel extends JPanel {
  private final OCMemberSelectionTable table;

  public OCMemberSelectionPanel(final List<OCMemberInfo> myMemberInfos, final MemberInfoModel<OCSymbolHolderVirtualPsiElement,
                                OCMemberInfo> myInfoModel) {
    super(new BorderLayout());
    table = new OCMemberSelectionTable(myMemberInfos, myInfoModel);
    // The scroll pane lets long member lists scroll while the panel keeps its size.
    add(ScrollPaneFactory.createScrollPane(table), BorderLayout.CENTER);
  }

  public OCMemberSelectionTable getTable() {
    return table;
  }
}
