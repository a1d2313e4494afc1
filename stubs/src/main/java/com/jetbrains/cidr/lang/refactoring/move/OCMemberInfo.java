// Stand-in for the C-family engine: a member offered by the Objective-C move/extract dialogs, with whether it
// overrides (true), implements (false) or neither (null).
package com.jetbrains.cidr.lang.refactoring.move;

import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement;

public class OCMemberInfo extends MemberInfoBase<OCSymbolHolderVirtualPsiElement> {
  private final Boolean myOverrides;

  public OCMemberInfo(OCSymbolHolderVirtualPsiElement member, Boolean overrides) {
    super(member);
    myOverrides = overrides;
  }

  public Boolean getOverrides() {
    return myOverrides;
  }
}
