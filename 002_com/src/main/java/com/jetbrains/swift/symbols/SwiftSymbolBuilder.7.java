/*
 * Builds Swift function and closure types from syntax nodes of type T while symbols are being
 * built. The outer builder holds the containing class, on which initializer result types depend. A
 * nested type builder and its per-callable FunctionScope turn parameter clauses, result clauses
 * and throws markers into SwiftFunctionType values. Declarations go through buildFunctionType,
 * which picks a result type and then curries the parameter clauses into nested function types,
 * first clause outermost. Closures go through buildClosureType. Parameter domains come from
 * running a builder with a SwiftSymbolCollector over a clause and gathering what it collects.
 */
package com.jetbrains.swift.symbols;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.impl.expression.SwiftClosureExpressionImpl;
import com.jetbrains.swift.psi.impl.types.SwiftClosureParameterDomainItem;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {

  /**
   * Read only for initializer declarations; while it is null every initializer's result type is
   * UNKNOWN.
   */
  @Nullable private SwiftTypeSymbol myContainingClass;

  // region Types builders
  class SwiftTypeBuilder {

    /**
     * Ties domain building to one callable symbol, which is handed to the parameter builder for
     * each clause it processes.
     */
    private class FunctionScope{

      @Nullable private SwiftCallableSymbol mySymbol;

      public FunctionScope(@Nullable SwiftCallableSymbol symbol) {
        mySymbol = symbol;
      }

      @NotNull
      private SwiftFunctionType buildFunctionType(@NotNull List<T> parameterClauses,
                                                  @NotNull SwiftType resultType,
                                                  boolean isThrows) {
        // The list is copied because buildFunctionTypeImpl removes elements from it; passing the
        // caller's list directly would leave it emptied.
        return buildFunctionTypeImpl(ContainerUtil.newArrayList(parameterClauses), resultType, isThrows);
      }

      /**
       * Curries recursively: clauses [(a: Int), (b: Int)] with result R give (a: Int) -> ((b: Int)
       * -> R); an empty list gives a void domain mapped straight to R.
       */
      private SwiftFunctionType buildFunctionTypeImpl(@NotNull List<T> parameterClauses,
                                                      @NotNull SwiftType resultType,
                                                      boolean isThrows) {

        final SwiftFunctionDomainType domain;
        if (parameterClauses.isEmpty()) {
          domain = SwiftFunctionDomainType.VOID_DOMAIN;
        }
        else {
          domain = buildDomainType(parameterClauses.get(0));
          // Consumes the first clause so the recursive call below sees only the remaining ones;
          // recursion stops once the list is empty.
          parameterClauses.remove(0);
        }

        final SwiftType innerType = parameterClauses.isEmpty()
                                    ? resultType
                                    : buildFunctionTypeImpl(parameterClauses, resultType, isThrows);

        // The same isThrows flag is applied at every nesting level, not only the innermost.
        return new SwiftFunctionTypeImpl(domain, innerType, isThrows);
      }

      @NotNull
      private SwiftType buildFunctionResultType(@NotNull T declaration) {

        final IElementType type = type(declaration);
        assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.SUBSCRIPT_DECLARATION,
                   SwiftParserTypes.INITIALIZER_DECLARATION);

        // Initializers have no result clause, so the result is the containing class itself,
        // wrapped according to the failable status of the declaration.
        if (type == SwiftParserTypes.INITIALIZER_DECLARATION) {
          if (myContainingClass != null) {
            SwiftType classType = new SwiftSelfTypeImpl(myContainingClass);
            final SwiftFailableStatus status = getFailableStatus(declaration);
            switch (status) {
              // An implicitly unwrapped failable initializer yields an implicitly unwrapped class
              // type, an optional one yields Optional, and any other status yields the plain class
              // type.
              case implicitlyUnwrapped:
                return SwiftImplicitlyUnwrappedTypeImpl.wrap(classType, myVirtualFile, project);
              case optional:
                return new SwiftOptionalTypeImpl(classType, myVirtualFile, project);
              default:
                return classType;
            }
          }
          else {
            return SwiftType.UNKNOWN;
          }
        }
        else {
          // The result clause may be absent; buildResultType turns a null here into VOID.
          final T result = getChildByType(declaration, SwiftParserTypes.FUNCTION_RESULT);
          return buildResultType(result);
        }
      }

      @NotNull
      protected SwiftFunctionDomainType buildDomainType(@NotNull T parameterClause) {

        assertType(parameterClause, SwiftParserTypes.PARAMETER_CLAUSE);
        final List items = ContainerUtil.newArrayList();
        // Parameter items are gathered into the raw list by the collector and then converted into
        // one domain.
        newBuilder(new SwiftSymbolCollector(items)).newParameterBuilder(mySymbol,false).processParameterClause(parameterClause);
        return SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(items);
      }
    }

    @NotNull
    public SwiftFunctionType buildFunctionType(@NotNull T functionDeclaration,
                                               @NotNull List<T> parameterClauses,
                                               @NotNull SwiftCallableSymbol symbol) {

      assertType(functionDeclaration,
                 SwiftParserTypes.INITIALIZER_DECLARATION,
                 SwiftParserTypes.FUNCTION_DECLARATION,
                 SwiftParserTypes.SUBSCRIPT_DECLARATION);

      // build function type
      final FunctionScope scope = new FunctionScope(symbol);
      final SwiftType functionResultType;
      // For a "type of" symbol the declaration's result clause is ignored and the result becomes a
      // metatype over a reference named Type, created in function-return-type position with no
      // generic arguments.
      if (SwiftResolveUtil.isTypeOfSymbol(symbol)) {
        final SwiftTypeReference typeReference = SwiftGlobalTypeReferenceImpl.createFromText(
          "Type", null, symbol,
          SwiftTypeReference.Place.inFunctionReturnType,
          Collections.emptyList(), myVirtualFile, project);
        final SwiftType typeParameter =
          SwiftReferenceClassTypeImpl.createFromReference(typeReference);
        functionResultType = new SwiftImplementationMetaType(typeParameter,true);

      }
      else {
        functionResultType = scope.buildFunctionResultType(functionDeclaration);
      }


      // The throws marker is read from the declaration itself, so every curried level built from
      // it shares that flag.
      return scope.buildFunctionType(parameterClauses, functionResultType,
                                     isThrowsDeclaration(functionDeclaration));
    }

    @NotNull
    private SwiftType buildResultType(@Nullable T functionResult) {

      // A missing result clause means Void, whereas a result clause lacking a type element yields
      // UNKNOWN.
      if (functionResult == null) {
        return SwiftType.VOID;
      }

      assertType(functionResult, SwiftParserTypes.FUNCTION_RESULT);
      final T typeElement = getChildByType(functionResult, SwiftTokenTypes.TYPE_ELEMENTS);
      return (typeElement == null) ? SwiftType.UNKNOWN : buildType(typeElement);
    }

    @Nullable
    SwiftFunctionType buildClosureType(@NotNull T closure) {

      assertType(closure, SwiftParserTypes.CLOSURE_EXPRESSION);
      final T signature = getChildByType(closure, SwiftParserTypes.CLOSURE_SIGNATURE);
      // A closure without a signature has no type built here; callers must handle the null result.
      if (signature == null) {
        return null;
      }

      final boolean isThrows = SwiftSymbolBuilder.this.isThrowsDeclaration(signature);

      // build domain type
      final SwiftFunctionDomainType domain;
      // Precedence: an explicit parameter clause wins, then an inlined parameter clause, and with
      // neither the domain is void.
      final T parameterClause = getChildByType(signature, SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE);
      if (parameterClause != null) {
        domain = buildClosureDomain(parameterClause);
      }
      else {
        final T inlinedParams = getChildByType(signature,
                                               SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE);
        if (inlinedParams != null) {
          final List<SwiftClosureParameterDomainItem> items = processInlinedClosureParams(inlinedParams);
          domain = SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(items);
        }
        else {
          domain = SwiftFunctionDomainType.VOID_DOMAIN;
        }
      }

      // build result type
      final T functionResult = getChildByType(signature, SwiftParserTypes.FUNCTION_RESULT);
      // Unlike declarations, a closure with no result clause gets UNKNOWN rather than VOID.
      final SwiftType image = functionResult != null ? buildTypeFromTypeContainer(functionResult)
                                                     : SwiftType.UNKNOWN;

      return new SwiftFunctionTypeImpl(domain, image, isThrows);
    }

    @NotNull
    private SwiftFunctionDomainType buildClosureDomain(@NotNull T parameterClause) {

      // Closure parameters are first built as symbols into this list by a separate
      // ClosureParameterBuilder pass and only then converted into domain items.
      final ArrayList<SwiftSymbol> symbols = ContainerUtil.newArrayList();
      newBuilder(new SwiftSymbolCollector(symbols))
        .new ClosureParameterBuilder(false).processParameterClause(parameterClause);

      final List<SwiftClosureParameterDomainItem> items = ContainerUtil.newArrayList();
      for (SwiftSymbol symbol : symbols) {
        // Each collected symbol is expected to be a parameter symbol whose type info carries the
        // closure's declared type; a parameter with no declared type still yields one item, typed
        // UNKNOWN, so the item count matches the symbol count.
        assert symbol instanceof SwiftParameterSymbol;
        //noinspection ConstantConditions
        final VariableTypeInfo typeInfo = ((SwiftParameterSymbol)symbol).getTypeInfo();
        assert typeInfo instanceof SwiftClosureExpressionImpl.ClosureParameterTypeInfo;
        final SwiftType declaredType =
          ((SwiftClosureExpressionImpl.ClosureParameterTypeInfo)typeInfo).getDeclaredType();
        //noinspection ConstantConditions
        items.add(new SwiftClosureParameterDomainItem(declaredType != null ? declaredType : SwiftType.UNKNOWN,
                                                      (SwiftParameterSymbol)symbol));
      }

      return SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(items);
    }

    /**
     * Returns null when no type annotation is present, unlike buildTypeFromTypeContainer, which
     * always returns a type.
     */
    @Nullable
    private SwiftType buildTypeFromTypeAnnotationContainer(@NotNull T pattern) {
      final T typeAnnotation = getChildByType(pattern, SwiftParserTypes.TYPE_ANNOTATION);
      if (typeAnnotation == null) {
        return null;
      }
      return buildTypeFromTypeContainer(typeAnnotation);
    }

    /**
     * Same as the type-annotation variant, but looks for the parameter-specific annotation node.
     */
    @Nullable
    private SwiftType buildTypeFromParameterTypeAnnotationContainer(@NotNull T pattern) {
      final T typeAnnotation = getChildByType(pattern, SwiftParserTypes.PARAMETER_TYPE_ANNOTATION);
      if (typeAnnotation == null) {
        return null;
      }
      return buildTypeFromTypeContainer(typeAnnotation);
    }

    @NotNull
    private SwiftType buildTypeFromTypeContainer(@NotNull T typeAnnotation) {

      // The first type-element child of the container is what buildType turns into the resulting
      // SwiftType.
      final T typeElement = getChildByType(typeAnnotation, SwiftTokenTypes.TYPE_ELEMENTS);
      return buildType(typeElement);
    }


  }
  // endregion
}
