/*
 * Turns Swift parse-tree nodes of node type T into symbols and hands each finished symbol to the
 * inherited builder's process method. A function declaration is handled in several steps: its
 * operator kind comes from the prefix and postfix specifiers, its throw kind from the throws
 * clause, and its function type and generic parameters from a nested builder made for the new
 * symbol. Other helpers collect generic parameters with their constraints, argument lists,
 * parameter-name pairs, accessor modifiers and variable initializer kinds. setContainingClass and
 * setContext set state that later calls read, and a containing class has to be set before any
 * function that gets an implicit self parameter is processed.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitSelfMethodTypeImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.variable.DefaultInitializerInfo;
import com.jetbrains.swift.symbols.variable.ExpressionInitializerInfo;
import com.jetbrains.swift.symbols.variable.LazyVariableInitializerInfo;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parameterized by the node representation T, so the same logic runs over any tree that the base
 * driver can navigate through type, getChildByType and nodeText.
 */
public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {
  /**
   * Scope range given to each function symbol built here; it starts as null.
   */
  @Nullable
  private TextRange myScope = null;
  /**
   * Type that encloses the declarations being processed; nested builders receive it, and it must
   * be non-null whenever a function symbol reports an implicit self parameter.
   */
  @Nullable
  private SwiftTypeSymbol myContainingClass;
  @Nullable
  private SwiftMemberSymbol myContext;

  /**
   * Builds the constraint types of generic parameters; function types come from the nested
   * builder's own type builder instead.
   */
  private final SwiftTypeBuilder myTypeBuilder = new SwiftTypeBuilder();

  public void processFunctionDeclaration(@NotNull T declaration, @NotNull SwiftDeclarationKind kind) {
    assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION);

    // A declaration without an identifier token produces no symbol at all.
    T nameElement = getChildByType(declaration, SwiftTokenTypes.IDENTIFIERS);
    if (nameElement == null) return;


    SwiftAttributesInfo attributes = collectAttributes(declaration);
    // For operator names the specifiers override the kind passed in; postfix is checked first, so
    // a declaration marked both postfix and prefix becomes a postfix operator, and one marked with
    // neither becomes infix.
    if (type(nameElement) == SwiftParserTypes.OPERATOR_SIGN) {
      if (attributes.getDeclarationsSpecifiers().contains(SwiftDeclarationSpecifiers.POSTFIX)) {
        kind = SwiftDeclarationKind.postfixOperatorFunction;
      }
      else if (attributes.getDeclarationsSpecifiers().contains(SwiftDeclarationSpecifiers.PREFIX)) {
        kind = SwiftDeclarationKind.prefixOperatorFunction;
      }
      else {
        kind = SwiftDeclarationKind.infixOperatorFunction;
      }
    }
    final SwiftCallableSymbol.ThrowKind throwKind = getThrowKind(declaration);
    final List<T> parameterClauses = getChildrenByType(declaration, SwiftParserTypes.PARAMETER_CLAUSE);

    // The flag is true only with two or more parameter clauses; a single clause gives false.
    final SwiftFunctionSymbolImpl symbol = new SwiftFunctionSymbolImpl(props(attributes, nameElement), throwKind,
                                                                       parameterClauses.size() > 1, // more than one parameter clause
                                                                       kind, myScope);

    // The nested builder gets the new symbol and the containing class, and its output goes to an
    // always-true processor, so anything it processes is discarded; it is used only for its type
    // builder and its generic-clause handling.
    SwiftSymbolBuilder<T> innerBuilder = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue());
    SwiftFunctionType type = innerBuilder.getTypeBuilder().buildFunctionType(declaration, parameterClauses, symbol);
    // The assert relies on setContainingClass having been called; the plain function type is
    // wrapped so that it carries the implicit self.
    if (symbol.hasImplicitSelfParameter()) {
      assert myContainingClass != null;
      type = new SwiftImplicitSelfMethodTypeImpl(type);
    }

    symbol.setType(type);

    SwiftGenericParametersInfo generics = innerBuilder.processGenericClause(declaration);
    symbol.setGenerics(generics);
    // The symbol is handed on only after its type and generics are set, so consumers never see a
    // half-built symbol.
    builder.process(symbol);
  }

  private @NotNull SwiftCallableSymbol.ThrowKind getThrowKind(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION);

    final T clause = getChildByType(declaration, SwiftParserTypes.THROWS_CLAUSE);
    if (clause == null) return SwiftCallableSymbol.ThrowKind.NONE;

    // Text that is exactly "throws" gives THROWS; any other clause text gives RETHROWS, and no
    // clause gives NONE.
    final String text = nodeText(clause);
    if ("throws".equals(text)) return SwiftCallableSymbol.ThrowKind.THROWS;

    return SwiftCallableSymbol.ThrowKind.RETHROWS;
  }

  private SwiftGenericParametersInfo processGenericClause(@NotNull T declaration) {
    assertType(declaration, SwiftTokenTypes.CLASSES, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION, SwiftParserTypes.TYPE_ALIAS_DECLARATION);
    T clause = getChildByType(declaration, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE);
    // Without a generic parameter clause, no requirements are collected, including any attached to
    // the declaration itself.
    if (clause == null) return SwiftGenericParametersInfo.EMPTY;

    List<SwiftRequirementInfo> requirements = new ArrayList<SwiftRequirementInfo>();

    // Requirements written inside the clause come first, followed by those found directly on the
    // declaration.
    requirements.addAll(processRequirements(clause));
    requirements.addAll(processRequirements(declaration));

    return new SwiftGenericParametersInfoImpl(processGenerics(clause), requirements);
  }

  private @NotNull List<SwiftGenericParameterSymbol> processGenerics(@NotNull T clause) {
    assertType(clause, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE);

    final List<SwiftGenericParameterSymbol> generics = ContainerUtil.newArrayList();
    // Parameters without an identifier yield null and are skipped, so the list can be shorter than
    // the number of parameter nodes.
    for (T generic : getChildrenByType(clause, SwiftParserTypes.GENERIC_PARAMETER)) {
      ContainerUtil.addIfNotNull(generics, buildGenericParameter(generic));
    }

    return generics;
  }

  private @Nullable SwiftGenericParameterSymbol buildGenericParameter(@NotNull T generic) {
    assertType(generic, SwiftParserTypes.GENERIC_PARAMETER);
    T nameElement = getChildByType(generic, SwiftParserTypes.IDENTIFIER);
    if (nameElement == null) {
      return null;
    }
    // Generic parameters carry no attributes, so the empty attribute info is used.
    SymbolProps props = props(SwiftAttributesInfo.EMPTY, nameElement);
    final SwiftGenericParameterSymbol symbol = new SwiftGenericParameterSymbol(props);
    setTypeConstraint(generic, symbol);
    return symbol;
  }

  private void setTypeConstraint(@NotNull T generic, @NotNull SwiftTypeSymbol symbol) {
    assertType(generic, SwiftParserTypes.GENERIC_PARAMETER);
    T type = getChildByType(generic, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);

    // A reference type is preferred; a protocol composition is used only when no reference type
    // child exists.
    if (type == null) {
      type = getChildByType(generic, SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT);
    }
    SwiftType superType = type != null ? myTypeBuilder.buildType(type) : null;
    // A class type becomes the single supertype, a composition contributes each of its protocols,
    // and anything else (including no constraint) leaves an empty list.
    if (superType instanceof SwiftClassType) {
      ((SwiftTypeSymbolImpl)symbol).setSuperClasses(Collections.singletonList((SwiftClassType)superType));
    }
    else if (superType instanceof SwiftProtocolCompositionType) {
      ((SwiftTypeSymbolImpl)symbol).setSuperClasses(((SwiftProtocolCompositionType)superType).getProtocols());
    }
    else {
      ((SwiftTypeSymbolImpl)symbol).setSuperClasses(Collections.<SwiftClassType>emptyList());
    }
  }


  /**
   * @return Number of processed arguments
   */
  private int processArgumentList(@NotNull T argumentList, int upToArgument, boolean inferTypes) {
    // Only ARGUMENT children count. When the index reaches upToArgument, that argument is emitted
    // with a soft type and the scan stops; for example, with three arguments and upToArgument 1,
    // argument 0 is emitted, argument 1 is emitted soft, 2 is returned, and argument 2 is never
    // emitted. A negative or out-of-range upToArgument emits every argument and returns their
    // count.
    assertType(argumentList, SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST, SwiftParserTypes.BRACKET_ARGUMENT_LIST);
    int processedCount = 0;

    for (final T t : getChildren(argumentList)) {
      if (type(t) != SwiftParserTypes.ARGUMENT) continue;
      final T nameElement = getChildByType(t, SwiftParserTypes.ARGUMENT_NAME);
      final T expression = getChildByType(t, SwiftTokenTypes.EXPRESSIONS);

      SymbolProps props;
      // A wildcard name is treated like a missing name, so the props come from the unnamed-item
      // path.
      if (nameElement != null && !SwiftNameUtil.isWildcard(nodeText(nameElement))) {
        props = props(SwiftAttributesInfo.EMPTY, nameElement);
      }

      else {
        props = propsForUnnamedTupleItemOrParameter(t);
      }
      if (upToArgument == processedCount) {
        builder.process(new SwiftArgumentSymbol(props, getExpression((ASTNode)expression), SwiftType.SOFT));
        return upToArgument + 1;
      }
      SwiftExpression psiExpression = getExpression((ASTNode)expression);
      // With inferTypes off every type is soft; with it on, an argument lacking an expression gets
      // UNKNOWN.
      final SwiftType type = inferTypes ? (psiExpression != null ? psiExpression.getType() : SwiftType.UNKNOWN) : SwiftType.SOFT;
      builder.process(new SwiftArgumentSymbol(props, psiExpression, type));
      processedCount++;
    }

    return processedCount;
  }

  @Contract("null->null")
  private static SwiftExpression getExpression(@Nullable ASTNode expression) {
    // The element-type check exists only as an assert; the cast below assumes the node's PSI is a
    // SwiftExpression.
    assert expression == null || SwiftTokenTypes.EXPRESSIONS.contains(expression.getElementType());
    return expression != null ? (SwiftExpression)expression.getPsi(SwiftExpression.class) : null;
  }

  public void setContainingClass(@Nullable SwiftTypeSymbol containingClass) {
    this.myContainingClass = containingClass;
  }

  public void setContext(@Nullable SwiftMemberSymbol context) { myContext = context; }

  private @NotNull SwiftParameterNameInfo buildParameterNameInfo(@Nullable ParameterNames<T> names) {
    // No name elements give the empty info; otherwise the first name is always used, and the
    // second stays null when absent.
    if (names == null) return SwiftParameterNameInfo.EMPTY;
    final String externalName = unescapedNodeText(names.first);
    final String localName = names.second != null ? unescapedNodeText(names.second) : null;
    return SwiftParameterNameInfo.create(externalName, localName, names.isExternalByDefault);
  }

  @Nullable
  private ParameterNames<T> getParameterNameElements(@NotNull T parameter, boolean isExternalByDefault) {
    T firstName = null;
    T secondName = null;
    // Takes the first two identifier or wildcard pattern children in order; any further ones are
    // ignored, and other child kinds are skipped.
    for (T t : getChildren(parameter)) {
      IElementType tokenType = type(t);
      if (tokenType != SwiftParserTypes.IDENTIFIER_PATTERN && tokenType != SwiftParserTypes.WILDCARD_PATTERN) continue;
      if (firstName != null) {
        secondName = t;
        break;
      }
      firstName = t;
    }

    // Returns null when the parameter has no name pattern at all.
    if (firstName == null) return null;

    return new ParameterNames<T>(firstName, secondName, isExternalByDefault);
  }


  private @NotNull SwiftModifierInfo getModifierInfo(@NotNull T modifierOwner, boolean isVar, boolean isLet,
                                                     @NotNull Ref<Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo>> attributes) {
    assertType(modifierOwner, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.SUBSCRIPT_DECLARATION);

    // Implicit getter clause: only a getter is registered.
    T implicitGetterClause = getChildByType(modifierOwner, SwiftParserTypes.IMPLICIT_GETTER_CLAUSE);
    // An implicit getter returns plain GET before isVar, isLet or any accessor attributes are
    // looked at.
    if (implicitGetterClause != null) return SwiftModifierInfo.GET;

    T modifierBlock = getChildByType(modifierOwner, SwiftParserTypes.MODIFIER_BLOCK);

    // With an accessor block, the result holds each accessor clause found, plus var or let from
    // the flags.
    if (modifierBlock != null) {

      EnumSet<SwiftModifierInfo.Modifier> modifiers = EnumSet.noneOf(SwiftModifierInfo.Modifier.class);

      processModifier(SwiftModifierInfo.Modifier.get, modifierBlock, SwiftParserTypes.GETTER_CLAUSE, modifiers, attributes);
      processModifier(SwiftModifierInfo.Modifier.set, modifierBlock, SwiftParserTypes.SETTER_CLAUSE, modifiers, attributes);
      processModifier(SwiftModifierInfo.Modifier.didSet, modifierBlock, SwiftParserTypes.DID_SET_CLAUSE, modifiers, attributes);
      processModifier(SwiftModifierInfo.Modifier.willSet, modifierBlock, SwiftParserTypes.WILL_SET_CLAUSE, modifiers, attributes);

      if (isVar) modifiers.add(SwiftModifierInfo.Modifier.var);
      if (isLet) modifiers.add(SwiftModifierInfo.Modifier.let);

      return new SwiftModifierInfoImpl(modifiers);
    }
    else if (isVar) return SwiftModifierInfo.VAR;
    else if (isLet) return SwiftModifierInfo.LET;

    return SwiftModifierInfo.EMPTY;
  }

  private void processModifier(@NotNull SwiftModifierInfo.Modifier modifier,
                               @NotNull T node,
                               @NotNull IElementType elementType,
                               @NotNull EnumSet<SwiftModifierInfo.Modifier> modifiers,
                               @NotNull Ref<Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo>> attributes) {
    T clause = getChildByType(node, elementType);
    if (clause == null) return;
    modifiers.add(modifier);

    SwiftAttributesInfo attrs = collectAttributes(clause);
    // Compared by identity with the shared empty instance; only clauses carrying attributes are
    // recorded.
    if (attrs != SwiftAttributesInfo.EMPTY) {
      // The map is created lazily, so the Ref stays null when no accessor has attributes.
      if (attributes.isNull()) attributes.set(ContainerUtil.<SwiftModifierInfo.Modifier, SwiftAttributesInfo>newHashMap());
      attributes.get().put(modifier, attrs);
    }
  }

  @Nullable
  private VariableTypeInfo createVariableTypeInfoFromInitializer(@Nullable T initializer) {
    if (initializer == null) return null;
    assertType(initializer, SwiftParserTypes.INITIALIZER);
    final T initializerExpression = getChildByType(initializer, SwiftTokenTypes.EXPRESSIONS);
    // An AST expression is wrapped as a PSI expression; an expression node of another
    // representation keeps only its text and offset for later evaluation.
    if (initializerExpression instanceof ASTNode) return new ExpressionInitializerInfo(getExpression((ASTNode)initializerExpression));
    if (initializerExpression != null) return new LazyVariableInitializerInfo(nodeText(initializerExpression), offset(initializerExpression));
    final T defaultKeyword = getChildByType(initializer, SwiftParserTypes.DEFAULT);
    // With no expression, a default keyword gives the shared default info; an initializer with
    // neither gives null.
    if (defaultKeyword != null) return DefaultInitializerInfo.INSTANCE;
    return null;
  }
}
