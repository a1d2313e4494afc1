/*
 * Registers Swift debugger support. It declares Swift as its only debugger language, creates a
 * SwiftDebuggerTypesHelper for each debug process and creates an evaluator for each stack frame.
 */
package com.jetbrains.swift.execution.debugger;

import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLanguageSupport;
import com.jetbrains.cidr.execution.debugger.CidrEvaluator;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.OCEvaluator;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDebuggerLanguageSupport extends CidrDebuggerLanguageSupport {
  @NotNull
  @Override
  protected CidrDebuggerTypesHelper createDebuggerTypesHelper(@NotNull CidrDebugProcess process) {
    return new SwiftDebuggerTypesHelper(process);
  }

  @Nullable
  @Override
  protected CidrEvaluator createEvaluator(@NotNull CidrStackFrame frame) {
    // Evaluation reuses the generic OCEvaluator; no Swift-specific evaluator is created.
    return new OCEvaluator(frame);
  }

  @NotNull
  @Override
  public Set<DebuggerDriver.DebuggerLanguage> getSupportedDebuggerLanguages() {
    // An immutable one-element set, so callers cannot add languages to it.
    return Set.of(DebuggerDriver.StandardDebuggerLanguage.SWIFT);
  }

}
