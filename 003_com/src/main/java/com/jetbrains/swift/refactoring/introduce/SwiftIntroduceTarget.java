/*
 * Defines what a Swift introduce refactoring target must provide beyond the platform
 * IntroduceTarget. It covers finding its occurrences inside a control-flow owner, suggesting
 * names, and giving its initializer and type text. It also decides whether an explicit type or
 * argument labels are needed. Editor-based preprocess, cleanup and expression-update hooks round
 * it out.
 */
package com.jetbrains.swift.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftIntroduceTarget extends IntroduceTarget {
  @NotNull
  List<UsageInfo> collectOccurrences(@NotNull SwiftControlFlowOwner block);

  String @NotNull [] suggestNames();

  @Nullable
  SwiftExpression getInitializer();

  @NotNull
  String getTypeText();

  boolean needsExplicitType();

  boolean needsArgumentLabels(boolean needsExplicitType);

  @NotNull
  List<UsageInfo> preprocess(@NotNull List<UsageInfo> occurrences,
                             @NotNull OccurrencesChooser.ReplaceChoice replaceChoice,
                             @NotNull String commandName,
                             @NotNull Editor editor);

  void performCleanup(@NotNull Project project,
                      @NotNull Editor editor,
                      @NotNull String commandName);

  void updateExpression(@NotNull SwiftExpression expression, @NotNull Editor editor);
}
