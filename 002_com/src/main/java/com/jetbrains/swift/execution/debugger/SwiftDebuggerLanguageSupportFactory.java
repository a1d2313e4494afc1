/*
 * Supplies a Swift editors provider and a Swift types helper to the debugger and inherits
 * everything else from the Objective-C language support factory. A new types helper is created for
 * each debug process passed in.
 */
package com.jetbrains.swift.execution.debugger;

import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLanguageSupportFactory;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;

import org.jetbrains.annotations.NotNull;

public class SwiftDebuggerLanguageSupportFactory extends OCDebuggerLanguageSupportFactory {

  @Override
  @NotNull
  protected SwiftDebuggerEditorsProvider createEditorProvider() {
    return new SwiftDebuggerEditorsProvider();
  }

  @Override
  public CidrDebuggerTypesHelper createTypesHelper(CidrDebugProcess p) {
    return new SwiftDebuggerTypesHelper(p);
  }
}
