/*
 * Switch label whose case items are returned as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftCaseLabel extends SwiftSwitchLabel {

  @NotNull
  List<SwiftCaseItem> getCaseItemList();
}
