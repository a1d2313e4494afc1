/*
 * Builds Swift symbols from a syntax tree walked through the generic node type T, using
 * child-lookup helpers that scan only a node's direct children by element type. Each SymbolProps
 * takes its name and offset from a name element, plus the builder's current containing class and
 * member context, so those fields must be set before props are made. processCall passes a call's
 * arguments to processArgumentList and then may emit one extra argument symbol: a placeholder for
 * a not-yet-typed argument, or the trailing closure. Small predicates read initializer failability
 * and throws clauses from child tokens.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.Iterator;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {

  /**
   * Stored by setScope and null until then.
   */
  @Nullable
  private TextRange myScope = null;
  @Nullable
  private SwiftTypeSymbol myContainingClass;
  @Nullable
  private SwiftMemberSymbol myContext;
  private Version mySwiftVersion;

  /**
   * upToArgument is -1 to process every argument, otherwise an argument index. With three
   * arguments, index 2 returns early, index 3 adds a placeholder, and -1 adds the trailing closure
   * if present; any other index trips the assertion.
   */
  private void processCall(@NotNull T call, int upToArgument, boolean inferTypes) {
    assertType(call, SwiftParserTypes.CALL_EXPRESSION, SwiftParserTypes.SUBSCRIPT_EXPRESSION);
    int size = 0;

    // Call expressions hold parenthesized arguments, subscripts hold bracketed ones.
    final IElementType argListType = type(call) == SwiftParserTypes.CALL_EXPRESSION
            ? SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST
            : SwiftParserTypes.BRACKET_ARGUMENT_LIST;

    T argumentList = getChildByType(call, argListType);
    if (argumentList != null) {
      size = processArgumentList(argumentList, upToArgument, inferTypes);
    }

    // The requested index is the last existing argument, so nothing extra is emitted.
    if (upToArgument != -1 && upToArgument + 1 == size) {
      return;
    }

    // The requested index is one past the last argument: emit a nameless argument at offset -1
    // with a soft type.
    if (upToArgument == size) {
      // placeholder for the argument that has not been typed yet
      SymbolProps props = new SymbolProps(project, myVirtualFile, "<unnamed>", -1L, SwiftAttributesInfo.EMPTY, null, myContext);
      builder.process(new SwiftArgumentSymbol(props, null, SwiftType.SOFT));
    }
    else {
      assert upToArgument == -1;
      T tailClosure = getChildByType(call, SwiftParserTypes.CLOSURE_EXPRESSION);
      if (tailClosure != null) {
        SymbolProps props = propsForTailClosureTupleItem(tailClosure);
        final SwiftExpression psiExpression = getExpression((ASTNode)tailClosure);
        SwiftType type;
        // Without inference the closure is given a soft type and its PSI type is never asked for;
        // a missing PSI expression gives UNKNOWN.
        if (inferTypes) {
          type = psiExpression != null ? psiExpression.getType() : SwiftType.UNKNOWN;
        }
        else {
          type = SwiftType.SOFT;
        }
        builder.process(new SwiftArgumentSymbol(props, psiExpression, type));
      }
    }
  }

  /**
   * inout counts either as a direct child of the item or as a child of the item's last child.
   */
  private boolean isInoutParameter(T item) {
    if (getChildByType(item, SwiftParserTypes.INOUT) != null) {
      return true;
    }
    else {
      T child = getLastChild(item);
      return child != null && getChildByType(child, SwiftParserTypes.INOUT) != null;
    }
  }

  /**
   * Returns the first match in child order, or null when none matches.
   */
  @Nullable
  private T getChildByType(@NotNull T parent, @NotNull IElementType type) {
    for (T child : getChildren(parent)) {
      if (type(child) == type) {
        return child;
      }
    }
    return null;
  }

  @Nullable
  private T getChildByType(@NotNull T parent, @NotNull TokenSet tokenSet) {
    for (T child : getChildren(parent)) {
      if (tokenSet.contains(type(child))) {
        return child;
      }
    }
    return null;
  }

  /**
   * Keeps child order and returns an empty list when nothing matches.
   */
  @NotNull
  private List<T> getChildrenByType(@NotNull T parent, @NotNull TokenSet tokenSet) {
    final List<T> result = ContainerUtil.newArrayList();
    for (T child : getChildren(parent)) {
      if (tokenSet.contains(type(child))) {
        result.add(child);
      }
    }
    return result;
  }

  @NotNull
  private List<T> getChildrenByType(@NotNull T parent, @NotNull IElementType elementType) {
    final List<T> result = ContainerUtil.newArrayList();
    for (T child : getChildren(parent)) {
      if (type(child) == elementType) {
        result.add(child);
      }
    }
    return result;
  }

  @Nullable
  private T getFirstChild(@NotNull T parent) {
    final Iterable<T> children = getChildren(parent);
    final Iterator<T> iterator = children.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  /**
   * Iterates every child to reach the last, so cost grows with the child count; null for a
   * childless node.
   */
  @Nullable
  private T getLastChild(@NotNull T parent) {
    final Iterable<T> children = getChildren(parent);
    T last = null;
    for (Iterator<T> iterator = children.iterator(); iterator.hasNext(); ) {
      last = iterator.next();
    }
    return last;
  }

  /**
   * Uses the unescaped text of the name element as the symbol name.
   */
  @NotNull
  SymbolProps props(@NotNull SwiftAttributesInfo attributes, @NotNull T nameElement) {
    return props(attributes, nameElement, unescapedNodeText(nameElement));
  }

  @NotNull
  SymbolProps props(@NotNull SwiftAttributesInfo attributes, @NotNull T nameElement, @NotNull String name) {
    final SymbolProps props = new SymbolProps(project, myVirtualFile, name, offset(nameElement), attributes, myContainingClass, myContext);
    return props;
  }

  /**
   * Attributes come from the whole declaration, while name and offset come from the name element.
   */
  @NotNull
  SymbolProps props(@NotNull T declaration, @NotNull T nameElement) {
    return new SymbolProps(project, myVirtualFile, unescapedNodeText(nameElement), offset(nameElement), collectAttributes(declaration),
                           myContainingClass, myContext);
  }

  public void setScope(@Nullable TextRange scope) {
    myScope = scope;
  }

  @NotNull
  private ParameterBuilder newParameterBuilder(@Nullable SwiftCallableSymbol parentSymbol, boolean forLocalScope) {
    ParameterBuilder builder = new ParameterBuilder(parentSymbol, forLocalScope, SwiftParserTypes.PARAMETER);
    return builder;
  }

  @NotNull
  private Version getSwiftVersion() {
    return mySwiftVersion;
  }

  /**
   * The question mark is checked first, so a declaration holding both tokens is reported as
   * optional.
   */
  @NotNull
  private SwiftFailableStatus getFailableStatus(T initializerDeclaration) {
    assertType(initializerDeclaration, SwiftParserTypes.INITIALIZER_DECLARATION);

    if (getChildByType(initializerDeclaration, SwiftParserTypes.QUESTION_MARK) != null) {
      return SwiftFailableStatus.optional;
    }
    if (getChildByType(initializerDeclaration, SwiftParserTypes.EXCL) != null) {
      return SwiftFailableStatus.implicitlyUnwrapped;
    }
    return SwiftFailableStatus.none;
  }

  private boolean isThrowsDeclaration(@NotNull T declaration) {
    // Subscripts return false before the assertion, which does not list them.
    if (type(declaration) == SwiftParserTypes.SUBSCRIPT_DECLARATION) return false;

    assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION,
            SwiftParserTypes.CLOSURE_SIGNATURE, SwiftParserTypes.FUNCTION_TYPE_ELEMENT);
    final T throwsClause = getChildByType(declaration, SwiftParserTypes.THROWS_CLAUSE);
    if (throwsClause == null) {
      return false;
    }
    // an empty throws clause does not count
    return structure.getStartOffset(throwsClause) != structure.getEndOffset(throwsClause);
  }

  /**
   * Holds the declaration kind for a scope; subclasses read it through the protected field.
   */
  private static class KindScope {
    @NotNull
    protected final SwiftDeclarationKind myKind;

    protected KindScope(@NotNull SwiftDeclarationKind kind) {
      myKind = kind;
    }
  }
}
