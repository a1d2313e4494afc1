/*
 * Gives Swift closure expressions their type, parameter count, anonymous-parameter symbols and
 * body facts such as throwing and return statements. inferType starts from a function type built
 * by the building service. If that type is complete, only its throwing is recomputed by scanning
 * the body. Otherwise an empty closure becomes a void-to-void function, and any other closure goes
 * through recursive generic inference, with a recursion-guarded fallback. Anonymous parameters
 * come from the closure's type, obtained through a domain holder created once per closure, or are
 * counted from $n references when no signature exists. Body scans use recursive visitors that stop
 * at nested closures, functions and type declarations.
 */
package com.jetbrains.swift.psi.impl.expression.closure;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.swift.codeinsight.intention.SwiftFlowStopperUtilsKt;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureParameterClause;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public abstract class SwiftClosureExpressionImpl extends SwiftExpressionGenImpl implements SwiftClosureExpression {
   /**
    * Set only by getDomainHolder via compare-and-set, so once created the same holder is returned
    * to every caller and thread.
    */
   private final AtomicReference<SwiftClosureDomainHolder> myDomainTypeHolder = new AtomicReference<>();

   public SwiftClosureExpressionImpl(ASTNode node) {
      super(node);
   }

   /**
    * Function type built for this closure by the building service, or null.
    */
   @Nullable
   private SwiftFunctionType getDeclaredType() {
      return SwiftBuildingService.getInstance().buildClosureType(this);
   }

   @Override
   @Nullable
   public SwiftThrowsClause getThrowsClause() {
      // A closure written without a signature has no throws clause, so null is returned.
      SwiftClosureSignature signature = getClosureSignature();
      return signature != null ? signature.getThrowsClause() : null;
   }

   @Override
   public int getAmountOfParameters() {
      // The parenthesized parameter clause is checked first, then the inlined one; only when the
      // signature is absent, or has neither clause, is the count inferred from $n references in
      // the body.
      SwiftClosureSignature signature = getClosureSignature();
      if (signature != null) {
         SwiftClosureParameterClause paramList = signature.getClosureParameterClause();
         if (paramList != null) {
            return paramList.getClosureParameterList().size();
         }
         SwiftInlinedClosureParameterClause inlinedClosureParameterClause = signature.getInlinedClosureParameterClause();
         if (inlinedClosureParameterClause != null) {
            return inlinedClosureParameterClause.getInlinedParameterList().size();
         }
      }
      return inferAnonymousParametersAmount();
   }

   @Override
   public boolean processAnonymousParameters(@NotNull SwiftSymbolProcessor processor, int index) {
      // If the closure has a 'real' signature, it is used for processing instead, so there is nothing to do here.
      if (getClosureSignature() != null) {
         // True is the processor convention for continuing, so every early exit here reports no
         // symbol without stopping the caller's processing.
         return true;
      }
      // Otherwise provide the anonymous parameters matched to the closure's type.
      SwiftClosureDomainHolder domainHolder = getDomainHolder();
      // The type is taken from the holder, so it is requested through the symbols manager with the
      // holder as key.
      SwiftType closureType = domainHolder.getType();
      if (!(closureType instanceof SwiftFunctionType)) {
         return true;
      }
      SwiftFunctionDomainType domain = ((SwiftFunctionType) closureType).getDomain();
      // An index past the domain, for example index 3 when the type takes two parameters, feeds no
      // symbol and continues.
      if (index >= domain.itemCount()) {
         return true;
      }

      // The cast relies on the item at this index being a ParameterItem.
      SwiftFunctionDomainType.ParameterItem item = (SwiftFunctionDomainType.ParameterItem) domain.get(index);
      SwiftSymbol symbol = item.getResolveResult().getSymbol();
      // A parameter whose resolve result has no symbol is skipped; otherwise the processor's own
      // result decides whether processing continues.
      return symbol == null || processor.process(symbol);
   }

   @NotNull
   @Override
   protected SwiftType inferType() {
      // Built from the closure's syntax; it may be null or contain UNKNOWN parameter or result
      // types.
      SwiftFunctionType declaredType = getDeclaredType();
      if (allTypesAreProvided(declaredType)) {
         // The declared type is complete, only its throwing needs to be computed
         return substituteActualThrowing(declaredType);
      }
      // Only direct children are checked, so a closure with neither a signature nor a statement,
      // such as { }, is typed as a void-to-void function without inference.
      if (findChildByClass(SwiftClosureSignature.class) == null && findChildByClass(SwiftStatement.class) == null) {
         return SwiftType.VOID_TO_VOID_FUNCTION;
      }
      // The type has to be inferred through generic inference,
      // using declaredType as a suggestion.
      SwiftClosureGenericValue generic = new SwiftClosureGenericValue(this, declaredType);
      SwiftType inferred;
      try {
         RecursiveResolveContext ctx = getSymbolsManager().getResolveContext(false);
         // Inference is keyed by this closure with the type cache kind; a null result falls
         // through to the fallback, like a TooComplexInferenceException does.
         inferred = ctx.tryRecursiveGenericInference(this, generic, CacheKind.type);
         if (inferred != null) {
            return inferred;
         }
      }
      catch (TooComplexInferenceException expected) {
         // inference will be finished with inferFallbackType below
      }
      // The fallback runs under a recursion guard keyed by this closure; if recursion is detected
      // or the fallback yields null, UNKNOWN is used, so the method never returns null.
      inferred = ObjectUtils.coalesce(RecursionManager.doPreventingRecursion(this, false, () -> generic.inferFallbackType()), SwiftType.UNKNOWN);
      return inferred;
   }

   @Contract("null->false")
   private static boolean allTypesAreProvided(@Nullable SwiftFunctionType type) {
      // Parameters and result are compared by identity with the UNKNOWN constant; a closure with
      // zero parameters is complete when its result is known.
      if (type == null) { return false; }
      if (type.getImage() == SwiftType.UNKNOWN) { return false; }
      for (SwiftFunctionDomainType.ParameterItem item : type.getDomain().getItems()) {
         if (item.getSwiftType() == SwiftType.UNKNOWN) { return false; }
      }
      return true;
   }


   /**
    * Returns one more than the highest index parsed from any unqualified reference name, starting
    * from 0; if the highest parsed index is 2, the count is 3.
    */
   int inferAnonymousParametersAmount() {
      IntRef result = new IntRef();
      acceptChildren(new SwiftRecursiveVisitor() {

         @Override
         public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
            // Unqualified names are parsed and not descended into; qualified references are not
            // parsed but are descended into through super.
            if (o.getQualifier() == null) {
               String name = o.getName();
               int cur = SwiftNameUtil.parseAnonymousClosureParameterIndex(name) + 1;
               if (cur > result.get()) {
                  result.set(cur);
               }
            } else {
               super.visitReferenceExpression(o);
            }
         }

         @Override public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
            // skip $<index> in nested closures
         }

         @Override public void visitFunctionDeclaration(@NotNull SwiftFunctionDeclaration o) {
            // skip $<index> in nested functions
         }

         @Override public void visitClassDeclaration(@NotNull SwiftClassDeclaration o) {
            // skip $<index> in nested classes
         }

         @Override public void visitProtocolDeclaration(@NotNull SwiftProtocolDeclaration o) {
            // skip $<index> in nested protocols
         }

         @Override public void visitStructDeclaration(@NotNull SwiftStructDeclaration o) {
            // skip $<index> in nested struct
         }

         @Override public void visitEnumDeclaration(@NotNull SwiftEnumDeclaration o) {
            // skip $<index> in nested enum
         }

         @Override public void visitExtensionDeclaration(@NotNull SwiftExtensionDeclaration o) {
            // skip $<index> in extensions
         }
      });
      return result.get();
   }

   @Contract(value = "null -> null", pure = true)
   private SwiftFunctionType substituteActualThrowing(@Nullable SwiftFunctionType type) {
      // A null or already throwing type is returned unchanged without scanning the body; otherwise
      // the domain and image are kept and only throwing is recomputed.
      if (type == null || type.isThrows()) {
         return type;
      }
      // the type is not marked as throwing, so compute it from the closure body
      return SwiftTypeFactory.getInstance().createFunctionType(type.getDomain(), type.getImage(), inferThrowing());
   }

   /**
    * Returns true at the first throw statement or throwing try found in the body, using an
    * exception to stop the walk at once.
    */
   boolean inferThrowing() {
      SwiftRecursiveVisitor visitor = new SwiftRecursiveVisitor() {
         @Override public void visitElement(@NotNull PsiElement element) {
            if (element instanceof SwiftControlFlowOwner) {
               // skip statements from other scopes, since they do not matter for a closure
               return;
            }
            super.visitElement(element);
         }

         @Override public void visitThrowStatement(@NotNull SwiftThrowStatement o) {
            throw new ThrowsFoundException(SwiftClosureExpressionImpl.this);
         }

         @Override public void visitTryExpression(@NotNull SwiftTryExpression o) {
            // Try forms whose operator reports non-throwing do not make the closure throw.
            if (o.getTryOperator().isThrowing()) {
               throw new ThrowsFoundException(SwiftClosureExpressionImpl.this);
            }
         }

         // Catch clauses are always scanned, because a throw inside a catch clause still leaves
         // the statement, while the do block is scanned only when no catch clause is a default
         // catch.
         @Override public void visitDoCatchStatement(@NotNull SwiftDoCatchStatement o) {
            boolean hasDefaultCatch = false;
            for (SwiftCatchClause each : o.getCatchClauseList()) {
               super.visitCatchClause(each);
               // Once a default catch is seen the flag stays true, but the remaining clauses are
               // still visited.
               if (!hasDefaultCatch) {
                  hasDefaultCatch = each.isDefaultCatch();
               }
            }
            // if there is default catch clause, then any exception thrown inside `do` block will be captured;
            // otherwise any of these statements may implicitly emit a `throw`
            if (!hasDefaultCatch) {
               SwiftCodeBlock block = o.getCodeBlock();
               if (block != null) {
                  super.visitCodeBlock(block);
               }
            }
         }
      };

      try {
         // The walk starts at the children, so the closure itself never reaches the
         // control-flow-owner check in visitElement.
         acceptChildren(visitor);
      }
      catch (ThrowsFoundException ignore) {
         // The exception only signals that a throw was found, so it is caught here and turned into
         // true.
         return true;
      }
      return false;
   }

   @NotNull
   SwiftClosureDomainHolder getDomainHolder() {
      {
         // Fast path: a holder already installed is reused without allocating.
         SwiftClosureDomainHolder r = myDomainTypeHolder.get();
         if (r != null) {
            return r;
         }
      }

      SwiftClosureDomainHolder newValue = new SwiftClosureDomainHolder(this);
      // If another thread installed a holder first, the compare-and-set fails and that holder is
      // read and returned, so only one holder is ever handed out.
      if (myDomainTypeHolder.compareAndSet(null, newValue)) {
         return newValue;
      }
      {
         SwiftClosureDomainHolder r = myDomainTypeHolder.get();
         return r;
      }
   }

   @Override
   public boolean isMutable() {
      return false;
   }

   @Override
   public boolean isMetaTypeReference() {
      return false;
   }

   @Nullable
   @Override
   public PsiElement getFlowElement() {
      return this;
   }

   /**
    * Collects return statements from this closure, skipping nested closures, functions and type declarations.
    */
   @NotNull
   List<SwiftReturnStatement> collectReturnStatements() {
      final List<SwiftReturnStatement> returnStatements = new ArrayList<>();

      acceptChildren(new SwiftRecursiveVisitor() {
         @Override
         public void visitReturnStatement(@NotNull SwiftReturnStatement o) {
            // Returns are collected in visit order, and the expression inside a return is not
            // visited.
            returnStatements.add(o);
         }

         @Override
         public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
            // Don't get into other closures as it will shadow return statements.
         }

         @Override
         public void visitFunctionDeclaration(@NotNull SwiftFunctionDeclaration functionDeclaration) {
            // Don't get into functions
         }

         @Override
         public void visitEnumDeclaration(@NotNull SwiftEnumDeclaration o) {
            // Enums, classes, structs and protocols shadow returns as well
         }

         @Override
         public void visitProtocolDeclaration(@NotNull SwiftProtocolDeclaration o) {
            // Don't get into protocols
         }

         @Override
         public void visitStructDeclaration(@NotNull SwiftStructDeclaration o) {
            // Don't get into structs
         }

         @Override
         public void visitExtensionDeclaration(@NotNull SwiftExtensionDeclaration o) {
            // Don't get into extensions
         }

         @Override
         public void visitClassDeclaration(@NotNull SwiftClassDeclaration o) {
            // Don't get into classes
         }
      });
      // An empty list means the body has no explicit return, as in a single-expression closure.
      return returnStatements;
   }


   boolean shouldInferReturnTypeFromBody() {
      // True only when hasSingleStatement accepts the closure and its first statement is a bare
      // expression or a return with a value; { x + 1 } and { return x } qualify, but { return }
      // does not.
      if (!SwiftFlowStopperUtilsKt.hasSingleStatement(this)) {
         return false;
      }
      SwiftStatement statement = SwiftFlowStopperUtilsKt.getFirstStatement(this);
      return statement instanceof SwiftExpression
             || statement instanceof SwiftReturnStatement && ((SwiftReturnStatement)statement).getExpression() != null;
   }

   @NotNull
   SwiftType inferReturnTypeFromBody() {
      // Also covers cases that shouldInferReturnTypeFromBody rejects: a return without a value
      // gives VOID, and any other first statement, or none, gives SOFT.
      SwiftStatement statement = SwiftFlowStopperUtilsKt.getFirstStatement(this);
      if (statement instanceof SwiftExpression) {
         SwiftExpression expression = (SwiftExpression)statement;
         SwiftType type = expression.getType();
         return type;
      }
      else if (statement instanceof SwiftReturnStatement) {
         SwiftExpression expression = ((SwiftReturnStatement)statement).getExpression();
         SwiftType type = expression != null ? expression.getType() : SwiftType.VOID;
         return type;
      }
      else {
         // Unsupported
         return SwiftType.SOFT;
     }
   }
}
