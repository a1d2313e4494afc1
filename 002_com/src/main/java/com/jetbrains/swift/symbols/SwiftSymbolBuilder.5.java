/*
 * Builds Swift symbols from syntax-tree nodes of the generic type T and hands each finished symbol
 * to the inherited builder's process method. Class bodies are walked by processClassMembers, which
 * dispatches on element type to per-declaration handlers. Initializers and subscripts create a
 * nested builder through newBuilder, with the new symbol as its context, and that builder's type
 * builder produces the function type. Three fields are shared across calls: myContainingClass,
 * myContext and myScope. myContext feeds every SymbolProps created here, and myScope must be null
 * for tail-closure items but set for inlined closure parameters.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftModuleManager;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.expression.SwiftClosureExpressionImpl;
import com.jetbrains.swift.psi.impl.types.SwiftClosureParameterDomainItem;
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.parameter.SwiftAnonymousTupleTypeItemSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftInlineParameterSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftSimpleTupleTypeItemSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftTupleTypeItemSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {

  /**
   * Null outside a closure body; processInlinedClosureParams asserts it is set, and
   * propsForTailClosureTupleItem asserts it is null.
   */
  @Nullable private TextRange myScope = null;
  /**
   * Passed to each nested builder so that members built inside still see the class that encloses
   * them.
   */
  @Nullable private SwiftTypeSymbol myContainingClass;
  /**
   * Becomes the context argument of every SymbolProps built directly in this class.
   */
  @Nullable private SwiftMemberSymbol myContext;

  private final SwiftModuleManager<OCResolveConfiguration> myModuleManager;
  private final SwiftTypeBuilder myTypeBuilder = new SwiftTypeBuilder();

  /**
   * Returns an empty list when the owner has no REQUIREMENT_CLAUSE child; otherwise each child
   * whose type is in REQUIREMENTS becomes one SwiftRequirementInfo, in source order, and other
   * children are skipped.
   */
  @NotNull
  private List<SwiftRequirementInfo> processRequirements(@NotNull T requirementClauseOwner) {
    assertType(requirementClauseOwner, SwiftTokenTypes.CLASSES, SwiftParserTypes.FUNCTION_DECLARATION,
               SwiftParserTypes.INITIALIZER_DECLARATION, SwiftParserTypes.TYPE_ALIAS_DECLARATION,
               SwiftParserTypes.GENERIC_PARAMETER_CLAUSE);
    T clause = getChildByType(requirementClauseOwner, SwiftParserTypes.REQUIREMENT_CLAUSE);
    if (clause == null) return ContainerUtil.emptyList();

    ArrayList<SwiftRequirementInfo> result = ContainerUtil.newArrayList();

    for (T child : getChildren(clause)) {
      if (SwiftTokenTypes.REQUIREMENTS.contains(type(child))) {
        result.add(processTypeRequirement(child));
      }
    }

    return result;
  }

  /**
   * The first type element is the left side; getOrElse yields null when there is only one element,
   * and that null goes to buildType as the second side. SAME_TYPE_REQUIREMENT maps to sameType,
   * and the only other accepted type maps to conformance.
   */
  @NotNull
  private SwiftRequirementInfo processTypeRequirement(@NotNull T requirement) {
    assertType(requirement, SwiftParserTypes.SAME_TYPE_REQUIREMENT, SwiftParserTypes.CONFORMANCE_REQUIREMENT);
    List<T> typeElements = getChildrenByType(requirement, SwiftTokenTypes.TYPE_ELEMENTS);
    assert !typeElements.isEmpty() : "there should be at least one type element";

    SwiftType first = myTypeBuilder.buildType(typeElements.get(0));
    SwiftType second = myTypeBuilder.buildType(ContainerUtil.getOrElse(typeElements, 1, null));
    SwiftRequirementInfo.Kind kind = type(requirement) == SwiftParserTypes.SAME_TYPE_REQUIREMENT ? SwiftRequirementInfo.Kind.sameType : SwiftRequirementInfo.Kind.conformance;

    return new SwiftRequirementInfoImpl(first, second, kind);
  }

  /**
   * Combines the product module name with the zero-based line of the extension, so an offset after
   * two newlines gives the name followed by "2". With no configuration or no module name the
   * result is null, and with no file text it is the bare module name.
   */
  @Nullable
  private String getCategoryName(@Nullable OCResolveConfiguration configuration,
                                 int extensionOffset,
                                 @Nullable String fileText) {
    if (configuration == null) return null;

    String name = myModuleManager.getProductModuleName(configuration);
    if (name == null) return null;

    int line = 0;
    if (fileText != null) {
      // Counts newlines strictly before the offset, so extensionOffset must not exceed the text
      // length or charAt throws.
      for (int i = 0; i < extensionOffset; ++i) {
        if (fileText.charAt(i) == '\n') {
          ++line;
        }
      }

      return name + line;
    }

    return name;
  }

  @NotNull
  private SwiftType getExtensionBaseClassType(@NotNull T extension) {
    // If the extension has no REFERENCE_TYPE_ELEMENT child, null is passed to buildType.
    T ref = getChildByType(extension, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
    SwiftType type = myTypeBuilder.buildType(ref);
    return type;
  }

  /**
   * Keeps only REFERENCE_TYPE_ELEMENT children of the inheritance clause that build to a
   * SwiftClassType, in clause order; any other built type is dropped, and a class with no clause
   * yields an empty list.
   */
  @NotNull
  private List<SwiftClassType> getSuperTypes(@NotNull T classNode) {
    List<SwiftClassType> types = ContainerUtil.newArrayList();
    T inheritanceClause = getChildByType(classNode, SwiftParserTypes.TYPE_INHERITANCE_CLAUSE);
    if (inheritanceClause != null) {
      for (T child : getChildren(inheritanceClause)) {
        if (type(child) == SwiftParserTypes.REFERENCE_TYPE_ELEMENT) {
          SwiftType type = myTypeBuilder.buildType(child);
          if (type instanceof SwiftClassType) {
            types.add((SwiftClassType) type);
          }
        }
      }
    }
    return types;
  }

  /**
   * Element types not listed here are ignored, so a new member kind produces no symbol until a
   * branch is added.
   */
  private void processClassMembers(@NotNull T classNode) {
    for (T child : getChildren(classNode)) {
      IElementType t = type(child);
      if (t == SwiftParserTypes.FUNCTION_DECLARATION) {
        processFunctionDeclaration(child, SwiftDeclarationKind.method);
      }
      else if (t == SwiftParserTypes.INITIALIZER_DECLARATION) {
        processInitializer(child);
      }
      else if (t == SwiftParserTypes.SUBSCRIPT_DECLARATION) {
        processSubscriptDeclaration(child);
      }
      else if (t == SwiftParserTypes.VARIABLE_DECLARATION) {
        // Stored variables are built as fields; a LET child makes them constant.
        processVariableDeclaration(child, SwiftDeclarationKind.field, isConstantVariable(child));
      }
      else if (t == SwiftParserTypes.TYPE_ALIAS_DECLARATION) {
        processTypeAliasDeclaration(child);
      }
      else if (t == SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION) {
        processAssociatedTypeDeclaration(child);
      }
      else if (SwiftTokenTypes.CLASSES.contains(t)) {
        processClassDeclaration(child);
      }
      else if (t == SwiftParserTypes.ENUM_CASE_CLAUSE) {
        // The instance is not kept; only its construction is used.
        new EnumCaseClauseScope(child);
      }
      else if (t == SwiftParserTypes.IF_DIRECTIVE) {
        // Recursing with this same method lets members inside conditional-compilation blocks be
        // handled exactly like direct members.
        processDirective(child, this::processClassMembers);
      }
    }
  }

  private boolean isConstantVariable(@NotNull T variableDeclaration) {
    assertType(variableDeclaration, SwiftParserTypes.VARIABLE_DECLARATION);
    return getChildByType(variableDeclaration, SwiftParserTypes.LET) != null;
  }

  /**
   * An explicit let or var decides the result. Without either, the item takes the constness of the
   * preceding binding, which must then be non-null.
   */
  private boolean isConstantOptionalBindingVariable(@NotNull T variableDeclaration, Boolean previousVariableConstantness) {
    assertType(variableDeclaration, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE);
    if (getChildByType(variableDeclaration, SwiftParserTypes.LET) != null) {
      return true;
    }
    else if (getChildByType(variableDeclaration, SwiftParserTypes.VAR) != null) {
      return false;
    }

    assert previousVariableConstantness != null;
    return previousVariableConstantness;
  }

  private void processSubscriptDeclaration(@NotNull T subscript) {
    assertType(subscript, SwiftParserTypes.SUBSCRIPT_DECLARATION);

    T nameElement = getChildByType(subscript, SwiftParserTypes.SUBSCRIPT);
    assert nameElement != null;

    List<T> parameterClause = getSingleParameterClauseList(subscript);
    // getModifierInfo may leave this Ref unset, and an empty map is used in that case.
    Ref<Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo>> attributes = Ref.create();
    SwiftModifierInfo modifierInfo = getModifierInfo(subscript, false, false, attributes);
    SymbolProps props = props(collectAttributes(subscript), nameElement);

    SwiftSubscriptSymbolImpl symbol = new SwiftSubscriptSymbolImpl(props, modifierInfo, attributes.isNull() ? Collections.emptyMap() : attributes.get());

    // The nested builder has the subscript symbol as its context, so parameters built for the
    // function type belong to the subscript. The type is set before the symbol is processed.
    SwiftFunctionType type = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue()).getTypeBuilder()
                                                                                                        .buildFunctionType(subscript, parameterClause, symbol);
    symbol.setType(type);

    builder.process(symbol);
  }

  private void processInitializer(@NotNull T initializer) {
    assertType(initializer, SwiftParserTypes.INITIALIZER_DECLARATION);

    T nameElement = getChildByType(initializer, SwiftParserTypes.INIT);
    assert nameElement != null;

    SwiftCallableSymbol.ThrowKind throwKind = getThrowKind(initializer);

    SymbolProps props = props(collectAttributes(initializer), nameElement);
    SwiftInitializerSymbolImpl symbol = new SwiftInitializerSymbolImpl(props, throwKind);

    // The same nested builder is used for both the function type and the generic clause, so both
    // are built in the initializer's context.
    SwiftSymbolBuilder<T> innerBuilder = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue());

    List<T> parameterClauseList = getSingleParameterClauseList(initializer);
    SwiftFunctionType type = innerBuilder.getTypeBuilder().buildFunctionType(initializer, parameterClauseList, symbol);
    symbol.setType(type);

    SwiftGenericParametersInfo generics = innerBuilder.processGenericClause(initializer);
    symbol.setGenerics(generics);

    builder.process(symbol);
  }

  /**
   * Yields at most one clause: an empty list when PARAMETER_CLAUSE is absent, otherwise a
   * singleton.
   */
  @NotNull
  private List<T> getSingleParameterClauseList(@NotNull T parameterOwner) {
    assertType(parameterOwner, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION);

    T parameterClause = getChildByType(parameterOwner, SwiftParserTypes.PARAMETER_CLAUSE);

    return parameterClause == null ? Collections.emptyList() : Collections.singletonList(parameterClause);
  }

  /**
   * Emits one symbol per TUPLE_TYPE_ITEM. The first name element is the external name and the
   * second, if present, is the internal name; wildcard names become null before the symbol class
   * is chosen.
   */
  private void processTupleTypeItems(@NotNull T tupleTypeElement) {
    assertType(tupleTypeElement, SwiftParserTypes.TUPLE_TYPE_ELEMENT);

    List<T> children = getChildrenByType(tupleTypeElement, SwiftParserTypes.TUPLE_TYPE_ITEM);
    for (T item : children) {
      List<T> nameElements = getChildrenByType(item, SwiftTokenTypes.PARAMETER_NAMES);

      SwiftType type = myTypeBuilder.buildTypeFromTypeContainer(item);
      // The instanceof check stops an already-inout type from being wrapped a second time.
      if (isInoutParameter(item) && !(type instanceof SwiftInoutType)) {
        type = SwiftInoutTypeImpl.newInoutType(type);
      }

      boolean isVariadic = getChildByType(item, SwiftParserTypes.ELLIPSIS) != null;
      // The ellipsis wraps whatever the previous step produced, so an item that is both inout and
      // variadic ends up as an ellipsis around an inout type.
      if (isVariadic) {
        type = new SwiftEllipsisTypeImpl(type, myVirtualFile, project);
      }

      String internalName = null;
      String externalName = null;
      SymbolProps props;

      if (!nameElements.isEmpty()) {
        T externalNameElement = nameElements.get(0);
        externalName = unescapedNodeText(externalNameElement);
        props = props(collectAttributes(item), externalNameElement);

        if (nameElements.size() != 1) {
          internalName = unescapedNodeText(nameElements.get(1));
        }
      }
      else {
        // With no name elements the symbol is named "<unnamed>" and placed at the item's own
        // offset.
        props = propsForUnnamedTupleItemOrParameter(item);
      }

      externalName = SwiftNameUtil.nullizeWildcard(externalName);
      internalName = SwiftNameUtil.nullizeWildcard(internalName);

      // No names gives an anonymous item, and an external name alone gives a simple item. Every
      // other case gives a full item, including `_ x`, where the external name is null and the
      // internal name is x.
      if (externalName == null && internalName == null) {
        builder.process(new SwiftAnonymousTupleTypeItemSymbol(props, type));
      }
      else if (externalName != null && internalName == null) {
        builder.process(new SwiftSimpleTupleTypeItemSymbol(props, externalName, type));
      }
      else {
        builder.process(new SwiftTupleTypeItemSymbol(props, type, externalName, internalName));
      }
    }
  }

  @NotNull
  private SymbolProps propsForUnnamedTupleItemOrParameter(@NotNull T item) {
    return new SymbolProps(project, myVirtualFile, "<unnamed>", offset(item), collectAttributes(item), null, myContext);
  }

  /**
   * Uses the soft closure label as the name and empty attributes instead of collecting them from
   * the item.
   */
  private SymbolProps propsForTailClosureTupleItem(@NotNull T item) {
    assert myScope == null;
    return new SymbolProps(project, myVirtualFile, SwiftType.SOFT_CLOSURE_LABEL, offset(item), SwiftAttributesInfo.EMPTY, null, myContext);
  }

  /**
   * Initializers always return true, and any kind other than a global function, local function or
   * method (null included) returns false. For functions and methods, index 0 with Swift 2 gives
   * false, while the same index with Swift 3 or later gives true, as does any index above 0.
   */
  public static boolean isParameterExternalByDefault(int index, @Nullable SwiftDeclarationKind parameterOwnerKind, @NotNull Version swiftVersion) {
    if (parameterOwnerKind == SwiftDeclarationKind.initializer) {
      return true;
    }

    if (parameterOwnerKind != SwiftDeclarationKind.globalFunction
        && parameterOwnerKind != SwiftDeclarationKind.localFunction
        && parameterOwnerKind != SwiftDeclarationKind.method) {
      return false;
    }

    // since Swift 3 the first parameter has an external name by default as well
    if (0 < index || swiftVersion.isOrGreaterThan(3)) {
      return true;
    }
    return false;
  }

  /**
   * Only INLINED_PARAMETER children are used. An identifier pattern gives a named symbol, and a
   * wildcard gives an "<unnamed>" one. Each symbol is tied to the current scope and paired with
   * SwiftType.UNKNOWN in its domain item.
   */
  private List<SwiftClosureParameterDomainItem> processInlinedClosureParams(@NotNull T params) {
    assertType(params, SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE);
    OCLog.LOG.assertTrue(myScope != null);

    List<SwiftClosureParameterDomainItem> result = ContainerUtil.newArrayList();
    for (T item : getChildren(params)) {
      if (type(item) != SwiftParserTypes.INLINED_PARAMETER) continue;

      T nameElement = getChildByType(item, TokenSet.create(SwiftParserTypes.IDENTIFIER_PATTERN, SwiftParserTypes.WILDCARD_PATTERN));
      assert nameElement != null;

      SymbolProps props = type(nameElement) == SwiftParserTypes.IDENTIFIER_PATTERN ? props(collectAttributes(item), nameElement)
                                                                                   : propsForUnnamedTupleItemOrParameter(item);

      // The cast to ASTNode requires T to be an AST node in this path, since the PSI element is
      // taken from it.
      SwiftClosureExpressionImpl.ClosureParameterTypeInfo typeInfo =
        new SwiftClosureExpressionImpl.ClosureParameterTypeInfo((SwiftClosureParameter)((ASTNode)item).getPsi(SwiftInlinedParameter.class), null);

      SwiftParameterSymbol symbol = new SwiftInlineParameterSymbol(props, typeInfo, myScope);
      result.add(new SwiftClosureParameterDomainItem(SwiftType.UNKNOWN, symbol));
    }

    return result;
  }
}
