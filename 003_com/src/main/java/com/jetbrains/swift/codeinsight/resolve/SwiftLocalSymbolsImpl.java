/*
 * Collects symbols for declarations that sit inside local scopes of a Swift PSI file into a
 * name-keyed multimap, then answers name lookups from it through process. The constructor walks
 * the whole file with a recursive visitor that keeps three stacks: text ranges of the open local
 * scopes, enclosing symbols used as context, and the enclosing member symbols among them. At each
 * local declaration the visitor loads the innermost scope range and member context into a shared
 * symbol builder and hands it the node; the builder's callback adds every built Swift symbol to
 * the map. Top-level and class-member declarations are skipped, and `#if` directives are walked
 * only along the branch whose condition the builder accepts.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.resolve.OCResolveUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.util.OCMostlySingularMultiUniqueMap;
import com.jetbrains.swift.codeinsight.intention.SwiftFlowStopperUtilsKt;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCaptureVariable;
import com.jetbrains.swift.psi.SwiftCaseCondition;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureParameterClause;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftConditionalDirective;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftGuardStatement;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftIfStatement;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftLabeledStatement;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration;
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftStatementOwner;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSwitchCase;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.SwiftWhileStatement;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBuilder;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftLocalSymbolsImpl implements SwiftLocalSymbols {
  /**
   * Filled completely while the constructor runs and only read afterwards, by process.
   */
  @NotNull
  private final OCMostlySingularMultiUniqueMap<String, SwiftSymbol> mySymbolsMap;

  private SwiftLocalSymbolsImpl(@NotNull PsiFile file) {
    OCMostlySingularMultiUniqueMap<String, SwiftSymbol> map = new OCMostlySingularMultiUniqueMap<>();
    // The visitor writes into this same map object, so it is fully populated before it is stored
    // in the field.
    file.accept(new MySwiftRecursiveVisitor(file, map));
    mySymbolsMap = map;
  }

  @NotNull
  public static SwiftLocalSymbols create(@NotNull PsiFile file) {
    return new SwiftLocalSymbolsImpl(file);
  }

  @Override
  public boolean process(@NotNull Processor<? super SwiftSymbol> processor, @Nullable String name) {
    // Matching by the optional name is left to OCResolveUtil.processMap, and its result is
    // returned unchanged.
    return OCResolveUtil.processMap(processor, name, mySymbolsMap);
  }


  /**
   * RecursiveSwiftVisitor which visits all nested declarations, and collects local scopes for them
   */
  private static class MySwiftRecursiveVisitor extends SwiftRecursiveVisitor {
    private final PsiFile myFile;
    private final MostlySingularMultiMap<String, SwiftSymbol> myMap;
    /**
     * Innermost open scope on top; processDeclaration registers each local declaration with
     * whatever range is on top at that moment.
     */
    private final Deque<TextRange> myLocalScopes = new ArrayDeque<TextRange>();
    /**
     * Every symbol pushed as context, of any kind; its top is passed to the builder as the
     * enclosing symbol.
     */
    private final Deque<SwiftSymbol> myContexts = new ArrayDeque<SwiftSymbol>();
    /**
     * Holds only those context symbols that are member symbols, kept in step with myContexts by
     * pushContext and popContext.
     */
    private final Deque<SwiftMemberSymbol> myMemberContexts = new ArrayDeque<SwiftMemberSymbol>();

    private final SwiftSymbolBuilder<ASTNode> myBuilder;
    private final SwiftResolveService myResolveService;

    MySwiftRecursiveVisitor(@NotNull PsiFile file,
                            @NotNull MostlySingularMultiMap<String, SwiftSymbol> map) {
      myFile = file;
      myMap = map;

      // Each symbol the builder produces comes back through symbolWasBuilt, which is how
      // declarations reach the map.
      myBuilder = SwiftBuildingService.getInstance()
        .createBuilderFromPSIWithProcessor(myFile, symbol -> symbolWasBuilt((OCSymbol)symbol));

      // Used only as the last fallback in findSymbol.
      myResolveService = SwiftResolveService.getInstance(myFile.getProject());
    }

    private void doInLocalScope(@NotNull SwiftPsiElement scope,
                                @NotNull Runnable runnable) {
      // Pushes the element as context when it qualifies, then pushes its scope range inside that
      // context.
      doWithContext(scope, () -> doInLocalScope(getScopeRange(scope), runnable));
    }

    @NotNull
    private static TextRange getScopeRange(SwiftPsiElement owner) {
      // For `if c { a } else { b }` the range runs from the start of `if` to the end of `{ a }`,
      // so names bound in the condition are not visible in the else block; without a then block
      // the whole statement is used.
      if (owner instanceof SwiftIfStatement) {  // The `else` block is not included in the scope range
        SwiftIfStatement ifStatement = (SwiftIfStatement)owner;
        final SwiftCodeBlock thenBlock = ifStatement.getCodeBlock();
        if (thenBlock != null) {
          TextRange range =
            TextRange.create(ifStatement.getTextRange().getStartOffset(), thenBlock.getTextRange().getEndOffset());
          return range;
        }
      }

      final TextRange textRange = owner.getTextRange();
      return textRange;
    }

    private void doWithContext(@NotNull final PsiElement o, final Runnable runnable) {
      // Only a named member declaration whose symbol can be found becomes context; anything else
      // runs the runnable with the stacks untouched. The try/finally keeps the stacks balanced if
      // the walk throws.
      if (o instanceof SwiftNamedMemberDeclaration) {
        SwiftSymbol symbol = findSymbol((SwiftNamedElement)o);

        if (symbol != null) {
          pushContext(symbol);
          try {
            runnable.run();
          }
          finally {
            popContext();
          }
          return;
        }
      }

      runnable.run();
    }

    private void pushContext(@NotNull SwiftSymbol symbol) {
      if (symbol instanceof SwiftMemberSymbol) {
        myMemberContexts.push((SwiftMemberSymbol)symbol);
      }
      myContexts.push(symbol);
    }

    private void popContext() {
      // Mirrors pushContext: the member stack is popped only when the popped symbol is a member
      // symbol, so both stacks stay aligned.
      SwiftSymbol popped = myContexts.pop();
      if (popped instanceof SwiftMemberSymbol) {
        myMemberContexts.pop();
      }
    }

    private void doInLocalScope(@NotNull TextRange scope,
                                @NotNull Runnable runnable) {
      try {
        myLocalScopes.push(scope);
        runnable.run();
      }
      finally {
        final TextRange l = myLocalScopes.pop();
        // Checks strict nesting: the range popped must be the same object that was pushed here.
        assert l == scope;
      }
    }

    /**
     * Generic parameters are registered with the range of the whole declaration, under the
     * declaration as context when its symbol is found.
     */
    private void processCallableDeclaration(@NotNull SwiftCallableDeclaration<?> declaration) {
      final SwiftGenericParameterClause genericClause = declaration.getGenericParameterClause();
      if (genericClause != null) {
        doInLocalScope(declaration, () -> genericClause.accept(this));
      }
    }

    /**
     * The builder is shared by all declarations, so scope and member context are reset on every
     * call; a declaration with no open local scope is not registered at all.
     */
    private void processDeclaration(@NotNull SwiftPsiElement o) {
      if (isGlobalDeclaration(o) || isClassMember(o)) {
        return;
      }

      final TextRange localScope = myLocalScopes.peek();
      if (localScope == null) {
        return;
      }

      myBuilder.setScope(localScope);

      SwiftMemberSymbol member = getCurrentMember();

      if (member == null) {
        // Cleared explicitly so a member context left from an earlier declaration does not carry
        // over.
        myBuilder.setMemberContext(null);
      }
      else {
        myBuilder.setMemberContext(member);
      }

      // The enclosing symbol is the innermost context of any kind, or null when no context is
      // open.
      myBuilder.processLocalDeclaration(o.getNode(), myContexts.peek());
    }

    @Nullable
    private SwiftMemberSymbol getCurrentMember() {
      return myMemberContexts.peek();
    }

    private static boolean isClassMember(@NotNull SwiftPsiElement o) {
      return o instanceof SwiftMemberDeclaration && ((SwiftMemberDeclaration)o).getContainingClass() != null;
    }

    private static boolean isGlobalDeclaration(@NotNull SwiftPsiElement o) {
      if (o instanceof SwiftMemberDeclaration) {
        // The parent is taken through SwiftPsiUtil.skipConditionalBlocks before comparing it with
        // the file.
        PsiElement parent = SwiftPsiUtil.skipConditionalBlocks(o.getParent());

        if (parent instanceof SwiftFile) {
          return true;
        }
      }
      return false;
    }

    /**
     * Looks in three places: symbols already built in this pass with the same name and text
     * offset, then the members of the containing type's symbol, then the resolve service; an
     * unnamed element yields null.
     */
    @Nullable
    private SwiftSymbol findSymbol(@NotNull SwiftNamedElement o) {
      String name = o.getName();

      if (name == null) {
        return null;
      }

      final int offset = o.getTextOffset();

      for (final SwiftSymbol candidate : myMap.get(name)) {
        // Comparing offsets tells apart several local symbols that share one name.
        if (candidate.getOffset() == offset) {
          return candidate;
        }
      }

      if (o instanceof SwiftMemberDeclaration) {
        final SwiftTypeDeclaration aClass = ((SwiftMemberDeclaration)o).getContainingClass();

        if (aClass != null) {
          // Recursive, so for nested types it climbs until a type symbol is found or the lookup
          // gives up.
          final SwiftSymbol containingSymbol = findSymbol(aClass);

          if (containingSymbol instanceof SwiftTypeSymbol) {
            return SwiftResolveService.findMember((SwiftTypeSymbol)containingSymbol, o);
          }
        }
      }

      return myResolveService.findSymbol(o, false, true);
    }

    @Override
    public void visitVariableDeclaration(@NotNull SwiftVariableDeclaration o) {
      // The declaration is registered first; with exactly one variable, its pattern is tried as
      // context for walking the children, while zero or several variables are walked without a new
      // context.
      processDeclaration(o);
      List<SwiftIdentifierPattern> variables = o.getVariables();

      if (variables.size() == 1) {
        SwiftIdentifierPattern var = variables.get(0);

        doWithContext(var, () -> MySwiftRecursiveVisitor.super.visitVariableDeclaration(o));
      }
      else {
        super.visitVariableDeclaration(o);
      }
    }

    @Override
    public void visitParameterClause(@NotNull SwiftParameterClause o) {
      // Children are visited first, then the clause is registered in the current scope; the other
      // parameter, capture and case visitors below follow the same order.
      super.visitParameterClause(o);
      processDeclaration(o);
    }

    @Override
    public void visitClosureParameterClause(@NotNull SwiftClosureParameterClause o) {
      super.visitClosureParameterClause(o);
      processDeclaration(o);
    }

    @Override
    public void visitInlinedParameter(@NotNull SwiftInlinedParameter o) {
      super.visitInlinedParameter(o);
      processDeclaration(o);
    }

    @Override
    public void visitCaptureVariable(@NotNull SwiftCaptureVariable o) {
      super.visitCaptureVariable(o);
      processDeclaration(o);
    }

    @Override
    public void visitGuardStatement(@NotNull SwiftGuardStatement o) {
      // Names bound by `guard` stay visible for the rest of the enclosing scope but not inside the
      // else block, which SwiftGuardTextRange keeps as an excluded range; at top level the file
      // range stands in as the enclosing scope.
      TextRange localScope = myLocalScopes.peek();

      if (localScope == null) {
        localScope = myFile.getTextRange();
      }

      SwiftCodeBlock block = o.getElseBlock();

      if (block != null) {
        localScope = new SwiftGuardTextRange(localScope, block.getTextRange());
      }

      doInLocalScope(localScope, () -> MySwiftRecursiveVisitor.super.visitGuardStatement(o));
    }

    @Override
    public void visitOptionalBindingVariable(@NotNull SwiftOptionalBindingVariable o) {
      TextRange localScope = myLocalScopes.peek();

      if (localScope == null) {
        localScope = myFile.getTextRange();
      }

      // The binding becomes visible only after its own end: with an enclosing scope of 100..200
      // and a binding ending at 130, the scope becomes 130..200, keeping any guard exclusion.
      localScope = updateScopeStart(localScope, o.getTextRange().getEndOffset());

      TextRange scope = localScope;

      doInLocalScope(scope, () -> {
        MySwiftRecursiveVisitor.super.visitOptionalBindingVariable(o);
        doInLocalScope(scope, () -> processDeclaration(o));
      });
    }

    @NotNull
    public TextRange updateScopeStart(@NotNull TextRange scope,
                                      int start) {
      // Only the start changes; the end of the enclosing scope is kept.
      TextRange updatedScope = TextRange.create(start, scope.getEndOffset());

      if (scope instanceof SwiftGuardTextRange) {
        // Without this the excluded else range of a guard would be lost when the start moves.
        updatedScope = new SwiftGuardTextRange(updatedScope, ((SwiftGuardTextRange)scope).getExcludeScope());
      }

      return updatedScope;
    }

    @Override
    public void visitCaseItem(@NotNull SwiftCaseItem o) {
      super.visitCaseItem(o);
      processDeclaration(o);
    }

    @Override
    public void visitCaseCondition(@NotNull SwiftCaseCondition o) {
      super.visitCaseCondition(o);
      processDeclaration(o);
    }

    @Override
    public void visitForInStatement(@NotNull SwiftForInStatement o) {
      // The loop variable is registered after the children, with the range of the whole for-in
      // statement.
      doInLocalScope(o, () -> {
        MySwiftRecursiveVisitor.super.visitForInStatement(o);
        processDeclaration(o);
      });
    }

    @Override
    public void visitIfStatement(@NotNull SwiftIfStatement o) {
      doInLocalScope(o, () -> MySwiftRecursiveVisitor.super.visitIfStatement(o));
    }

    @Override
    public void visitWhileStatement(@NotNull SwiftWhileStatement o) {
      doInLocalScope(o, () -> MySwiftRecursiveVisitor.super.visitWhileStatement(o));
    }

    @Override
    public void visitCatchClause(@NotNull SwiftCatchClause o) {
      doInLocalScope(o, () -> {
        MySwiftRecursiveVisitor.super.visitCatchClause(o);
        processDeclaration(o);
      });
    }

    @Override
    public void visitFunctionDeclaration(@NotNull SwiftFunctionDeclaration o) {
      // The function name goes into the enclosing scope; its parameters are registered with the
      // body's range, so they are visible only inside the body, and then the body is walked under
      // the function as context. A function without a body has only its generic clause visited.
      processDeclaration(o);
      processCallableDeclaration(o);

      SwiftCodeBlock codeBlock = o.getCodeBlock();
      if (codeBlock != null) {
        doWithContext(o, () -> {
          doInLocalScope(codeBlock, () -> {
            final SwiftParameterClause parameterClause = o.getParameterClause();
            if (parameterClause != null) {
              parameterClause.accept(this);
            }
          });
          codeBlock.accept(this);
        });
      }
    }

    @Override
    public void visitTypeAliasDeclaration(@NotNull SwiftTypeAliasDeclaration o) {
      super.visitTypeAliasDeclaration(o);
      processDeclaration(o);
    }

    @Override
    public void visitInitializerDeclaration(@NotNull SwiftInitializerDeclaration o) {
      // Same pattern as functions, except that the initializer itself is not registered as a local
      // declaration.
      processCallableDeclaration(o);

      SwiftCodeBlock codeBlock = o.getCodeBlock();
      SwiftParameterClause params = o.getParameterClause();

      if (codeBlock != null) {
        doWithContext(o, () -> {
          if (params != null) {
            doInLocalScope(codeBlock, () -> params.accept(this));
          }
          codeBlock.accept(this);
        });
      }
    }

    @Override
    public void visitSubscriptDeclaration(@NotNull SwiftSubscriptDeclaration o) {
      // The parameters are registered once for the implicit getter range and once for the accessor
      // block range, then each body is walked, all under the subscript as context.
      processCallableDeclaration(o);
      doWithContext(o, () -> {
        SwiftImplicitGetterClause implicitGetterClause = o.getImplicitGetterClause();
        final SwiftParameterClause clause = o.getParameterClause();
        SwiftModifierBlock getterSetterBlock = o.getModifierBlock();

        // The parameters are registered separately in the scope of each accessor block
        if (clause != null) {
          if (implicitGetterClause != null) {
            doInLocalScope(implicitGetterClause, () -> clause.accept(this));
          }
          if (getterSetterBlock != null) {
            doInLocalScope(getterSetterBlock, () -> clause.accept(this));
          }
        }

        if (implicitGetterClause != null) {
          implicitGetterClause.accept(this);
        }
        if (getterSetterBlock != null) {
          getterSetterBlock.accept(this);
        }
      });
    }

    @Override
    public void visitSwitchCase(@NotNull SwiftSwitchCase o) {
      doInLocalScope(o, () -> {
        MySwiftRecursiveVisitor.super.visitSwitchCase(o);
      });
    }

    @Override
    public void visitDeinitializerDeclaration(@NotNull SwiftDeinitializerDeclaration o) {
      doInLocalScope(o, () -> MySwiftRecursiveVisitor.super.visitDeinitializerDeclaration(o));
    }

    @Override
    public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
      doInLocalScope(o, () -> MySwiftRecursiveVisitor.super.visitClosureExpression(o));
    }

    @Override
    public void visitModifierClause(@NotNull SwiftModifierClause o) {
      // The clause is registered after its children, using its own range as the scope.
      doInLocalScope(o, () -> {
        MySwiftRecursiveVisitor.super.visitModifierClause(o);
        processDeclaration(o);
      });
    }

    @Override
    public void visitCodeBlock(@NotNull SwiftCodeBlock o) {
      doInLocalScope(o, () -> MySwiftRecursiveVisitor.super.visitCodeBlock(o));
    }

    @Override
    public void visitLabeledStatement(@NotNull SwiftLabeledStatement o) {
      // The label is registered before the children, using the range of the labeled statement
      // itself.
      doInLocalScope(o, () -> {
        processDeclaration(o);
        super.visitLabeledStatement(o);
      });
    }

    @Override
    public void visitIfDirective(@NotNull SwiftIfDirective o) {
      // The superclass walk is not called, so statements in branches that are not chosen are never
      // visited.
      processConditionalDirective(o);
    }

    @Override
    public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration o) {
      // Registered only when nested inside a local scope; its members are then walked with the
      // type as context.
      processTypeDeclaration(o);

      doWithContext(o, () -> super.visitTypeDeclaration(o));
    }

    private void processTypeDeclaration(SwiftTypeDeclaration o) {
      // Only type declarations inside a local scope
      if (!myLocalScopes.isEmpty()) {
        processDeclaration(o);
      }
    }

    /**
     * When the condition is rejected, an else directive is used if present; otherwise an else-if
     * directive is tried recursively. For `#if A … #elseif B … #endif` with A rejected, the
     * else-if branch is taken only if B is accepted.
     */
    private void processConditionalDirective(SwiftConditionalDirective o) {
      final SwiftDirectiveCondition condition = o.getDirectiveCondition();
      if (acceptCondition(condition)) {
        processStatements(o);
      }
      else {
        SwiftElseDirective elseDirective = o.getElseDirective();
        if (elseDirective != null) {
          processStatements(elseDirective);
        }
        else {
          SwiftElseIfDirective elseIfDirective = o.getElseIfDirective();
          if (elseIfDirective != null) {
            processConditionalDirective(elseIfDirective);
          }
        }
      }
    }

    private void processStatements(SwiftStatementOwner o) {
      SwiftFlowStopperUtilsKt.statementStream(o)
        .forEach(statement -> statement.accept(this));
    }

    private boolean acceptCondition(@Nullable SwiftDirectiveCondition condition) {
      // A missing condition counts as accepted; otherwise the builder evaluates it.
      return condition == null ||
             myBuilder.processDirectiveCondition(condition.getNode());
    }

    /**
     * Always returns true so the builder keeps going; built symbols that are not Swift symbols are
     * dropped.
     */
    private boolean symbolWasBuilt(OCSymbol symbol) {
      if (symbol instanceof SwiftSymbol) {
        myMap.add(symbol.getName(), ((SwiftSymbol) symbol));
      }
      return true;
    }
  }

  /**
   * Reports no symbols and returns true for any processor and name.
   */
  public static SwiftLocalSymbols empty() {
    return (processor, name) -> true;
  }
}
