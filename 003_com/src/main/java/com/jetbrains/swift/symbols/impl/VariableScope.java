/*
 * Turns Swift variable-declaration syntax nodes into variable and inline-parameter symbols and
 * hands each one to the wrapped builder. A declaration enters through processVariableDeclaration
 * or processOptionalBindingVariable; each pattern initializer gets its own Variable, which
 * recursively walks identifier, type-annotated, tuple, value-binding, optional, as and enum-case
 * patterns. Type info built from the initializer is passed down the recursion and reshaped at each
 * level, for example per tuple element or unwrapped for optionals. The outer scope keeps a list of
 * earlier variables that have neither a type nor an initializer, so that a later annotated
 * variable in the same declaration can give them its type.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Function;
import com.intellij.util.FunctionUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftGuardTextRange;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.parameter.SwiftInlineParameterSymbol;
import com.jetbrains.swift.symbols.impl.variable.DefaultInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.EnumCaseParamsTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.LazyTypeAnnotationAndInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.OptionalTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.SingleItemTupleInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.SwiftGlobalVariableSymbolImpl;
import com.jetbrains.swift.symbols.impl.variable.SwiftLocalVariableSymbolImpl;
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl;
import com.jetbrains.swift.symbols.impl.variable.SwiftVariableSymbolImpl;
import com.jetbrains.swift.symbols.impl.variable.TupleInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.impl.variable.WeakTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.AS_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.CASE_CONDITION;
import static com.jetbrains.swift.SwiftParserTypes.CASE_ITEM;
import static com.jetbrains.swift.SwiftParserTypes.CATCH_ITEM;
import static com.jetbrains.swift.SwiftParserTypes.DID_SET_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.ENUM_CASE_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.FOR_IN_STATEMENT;
import static com.jetbrains.swift.SwiftParserTypes.IDENTIFIER_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.INITIALIZER;
import static com.jetbrains.swift.SwiftParserTypes.LET;
import static com.jetbrains.swift.SwiftParserTypes.OPTIONAL_BINDING_VARIABLE;
import static com.jetbrains.swift.SwiftParserTypes.OPTIONAL_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.PATTERN_INITIALIZER;
import static com.jetbrains.swift.SwiftParserTypes.PROTOCOL_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.SETTER_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.TUPLE_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.TUPLE_PATTERN_ITEM;
import static com.jetbrains.swift.SwiftParserTypes.TYPE_ANNOTATED_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.TYPE_ANNOTATION;
import static com.jetbrains.swift.SwiftParserTypes.VALUE_BINDING_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.VARIABLE_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.WILL_SET_CLAUSE;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.IMPLICIT_PARAMETERS;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.PATTERNS;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS;

/**
 * Creates one symbol per bound name in a declaration, choosing the symbol class from myKind; the
 * same scope is reused for every pattern initializer of one declaration, which is what lets
 * myTopLevelVarsWithOmittedType span them.
 */
class VariableScope<T> extends SwiftDelegatingSymbolBuilderBase<T> {
  @NotNull protected final SwiftDeclarationKind myKind;
  @NotNull private final SwiftAttributesInfo myAttributes;
  /**
   * True for let-style declarations; processPatternInitializer passes it and its negation to
   * getModifierInfo, and a nested value binding creates a new scope with its own value.
   */
  private final boolean myConstant;
  /**
   * Variables seen so far in this declaration that have neither a declared type nor an
   * initializer, as in `a` of `var a, b: Int`; they wait here until a later variable with a
   * declared type supplies one, or are dropped.
   */
  @NotNull private final List<SwiftVariableSymbolImpl> myTopLevelVarsWithOmittedType = new ArrayList<>();

  VariableScope(@NotNull SwiftSymbolBuilder<T> builder,
                @NotNull SwiftAttributesInfo attributes,
                @NotNull SwiftDeclarationKind kind,
                boolean isConstant) {
    super(builder);
    myKind = kind;
    myAttributes = attributes;
    myConstant = isConstant;
  }

  /**
   * Walks the pattern tree of one pattern initializer, applying one fixed modifier set and
   * effective offset to every symbol it creates.
   */
  class Variable {
    @NotNull private final SwiftModifierInfo myModifierInfo;
    @NotNull private final Map<SwiftModifierInfo.Modifier, @NotNull SwiftAttributesInfo> myModifierAttributes;
    /**
     * End offset of the enclosing pattern initializer; it is stored in local variable symbols and
     * carried unchanged into nested value-binding scopes.
     */
    private final int myEffectiveOffset;

    Variable(@NotNull SwiftModifierInfo modifierInfo,
             @NotNull Map<SwiftModifierInfo.Modifier, @NotNull SwiftAttributesInfo> modifierAttributes,
             int effectiveOffset) {
      myModifierInfo = modifierInfo;
      myModifierAttributes = modifierAttributes;
      myEffectiveOffset = effectiveOffset;
    }

    /**
     * Dispatches on the container's child pattern; when generateLazyTypeInfo is true, the type
     * annotation is kept as an offset to be read later rather than built now.
     */
    void processDeclarationPattern(@NotNull T container,
                                   @Nullable SwiftVariableTypeInfo typeInfo,
                                   boolean generateLazyTypeInfo) {
      assertType(
        container,
        PATTERN_INITIALIZER,
        CASE_ITEM,
        CASE_CONDITION,
        CATCH_ITEM,
        FOR_IN_STATEMENT,
        TYPE_ANNOTATED_PATTERN,
        VALUE_BINDING_PATTERN,
        AS_PATTERN
      );

      // A plain name binds directly and ends the walk, so the pending list is updated only by
      // processIdentifierPattern.
      T identifier = getChildByType(container, IDENTIFIER_PATTERN);
      if (identifier != null) {
        processIdentifierPattern(identifier, container, typeInfo);
        return;
      }

      T typeAnnotated = getChildByType(container, TYPE_ANNOTATED_PATTERN);
      if (typeAnnotated != null) {
        processTypeAnnotatedPattern(typeInfo, typeAnnotated, generateLazyTypeInfo);
        return;
      }

      // Any pattern other than a name or a type annotation breaks the run of omitted-type
      // variables, so their pending entries are discarded before the composite patterns are
      // walked.
      myTopLevelVarsWithOmittedType.clear();

      T tuple = getChildByType(container, TUPLE_PATTERN);
      if (tuple != null) {
        processTuplePattern(tuple, typeInfo);
        return;
      }

      // Unlike the tuple case, the remaining four checks do not return, so a container that holds
      // several of these children has each of them processed.
      T binding = getChildByType(container, VALUE_BINDING_PATTERN);
      if (binding != null) {
        processValueBindingPattern(binding, typeInfo);
      }

      T optional = getChildByType(container, OPTIONAL_PATTERN);
      if (optional != null) {
        processOptionalPattern(optional, typeInfo);
      }

      T asPattern = getChildByType(container, AS_PATTERN);
      if (asPattern != null) {
        processAsPattern(asPattern);
      }

      T enumCasePattern = getChildByType(container, ENUM_CASE_PATTERN);
      if (enumCasePattern != null) {
        processEnumCasePattern(enumCasePattern);
      }
    }

    /**
     * A `let`/`var` binding inside a pattern starts a fresh scope whose constant flag and
     * modifiers come from the binding keyword, not from the outer declaration; the fresh scope
     * also has its own empty pending list.
     */
    private void processValueBindingPattern(@NotNull T binding, @Nullable SwiftVariableTypeInfo typeInfo) {
      assertType(binding, VALUE_BINDING_PATTERN);
      boolean let = getChildByType(binding, LET) != null;
      SwiftModifierInfo modifierInfo = let ? SwiftModifierInfo.LET : SwiftModifierInfo.EMPTY;
      new VariableScope<>(delegate, myAttributes, myKind, let)
        .new Variable(modifierInfo, Collections.emptyMap(), myEffectiveOffset)
        .processDeclarationPattern(binding, typeInfo, false);
    }

    /**
     * Attaches the annotation's type to the incoming type info and re-enters
     * processDeclarationPattern on the annotated node, where the identifier child is then found.
     */
    private void processTypeAnnotatedPattern(@Nullable SwiftVariableTypeInfo typeInfo,
                                             @NotNull T typeAnnotated,
                                             boolean generateLazyTypeInfo) {
      assertType(typeAnnotated, TYPE_ANNOTATED_PATTERN);
      SwiftVariableTypeInfo declaredTypeInfo;
      // In lazy mode only the offset of the type element is recorded; otherwise the type builder
      // builds the declared type immediately.
      if (generateLazyTypeInfo) {
        T typeAnnotation = getChildByType(typeAnnotated, TYPE_ANNOTATION);
        T typeElement = typeAnnotation != null ? getChildByType(typeAnnotation, TYPE_ELEMENTS) : null;
        declaredTypeInfo = buildLazyTypeInfoMaybe(typeElement, typeInfo);
      }
      else {
        SwiftType declaredType = getTypeBuilder().buildTypeFromTypeAnnotationContainer(typeAnnotated);
        declaredTypeInfo = TypeAnnotationInfo.attachDeclaredType(typeInfo, declaredType);
      }
      processDeclarationPattern(typeAnnotated, declaredTypeInfo, false);
    }

    /**
     * Returns a type info that resolves the type element later from the project file and its start
     * offset; with no type element, the type is marked unknown instead.
     */
    @NotNull
    private SwiftVariableTypeInfo buildLazyTypeInfoMaybe(@Nullable T typeElement, @Nullable SwiftVariableTypeInfo initializer) {
      if (typeElement == null) {
        return TypeAnnotationInfo.attachDeclaredType(initializer, SwiftType.UNKNOWN);
      }
      assertType(typeElement, TYPE_ELEMENTS);
      int offset = offset(typeElement);
      return new LazyTypeAnnotationAndInitializerInfo(initializer, getProjectFile(), offset);
    }

    /**
     * Creates the symbol, then updates the pending list of omitted-type variables from what
     * typeInfo carries.
     */
    private void processIdentifierPattern(@NotNull T identifierPattern, @NotNull T container, @Nullable SwiftVariableTypeInfo typeInfo) {
      assertType(identifierPattern, IDENTIFIER_PATTERN);
      assertType(
        container,
        PATTERN_INITIALIZER,
        CASE_ITEM,
        FOR_IN_STATEMENT,
        TYPE_ANNOTATED_PATTERN,
        VALUE_BINDING_PATTERN,
        TUPLE_PATTERN_ITEM,
        CATCH_ITEM,
        OPTIONAL_PATTERN,
        AS_PATTERN
      );

      SwiftVariableSymbolImpl variableSymbol = processVariable(identifierPattern, typeInfo);

      // An initializer ends the run without sharing it; a bare name directly under a pattern
      // initializer with no type info waits; a declared type without an initializer is copied onto
      // every waiting variable. For `var a, b: Int`, `a` is queued and then receives `b`'s Int
      // info.
      if (typeInfo != null && typeInfo.hasInitializer()) {
        myTopLevelVarsWithOmittedType.clear();
      }
      else if (type(container) == PATTERN_INITIALIZER && typeInfo == null) {
        myTopLevelVarsWithOmittedType.add(variableSymbol);
      }
      else if (typeInfo != null && typeInfo.hasDeclaredType()) {
        assert !typeInfo.hasInitializer();
        for (SwiftVariableSymbolImpl symbol : myTopLevelVarsWithOmittedType) {
          symbol.setTypeInfo(typeInfo);
        }
        myTopLevelVarsWithOmittedType.clear();
      }
    }

    /**
     * Only the tuple of associated-value bindings creates symbols; an enum case pattern with no
     * tuple binds nothing.
     */
    private void processEnumCasePattern(@NotNull T enumCasePattern) {
      assertType(enumCasePattern, ENUM_CASE_PATTERN);

      T tuple = getChildByType(enumCasePattern, TUPLE_PATTERN);
      if (tuple != null) {
        SwiftVariableTypeInfo enumCaseTypeInfo = null;
        // Parameter types come from the PSI element, which is available only when the node is an
        // ASTNode; for other node types the tuple items get no type info.
        if (enumCasePattern instanceof ASTNode) {
          SwiftEnumCasePattern psi = (SwiftEnumCasePattern)((ASTNode)enumCasePattern).getPsi(SwiftEnumCasePattern.class);
          enumCaseTypeInfo = new EnumCaseParamsTypeInfo(psi);
        }
        processTuplePattern(tuple, enumCaseTypeInfo);
      }
    }

    /**
     * Splits the incoming type info per element: for `let (a, b) = pair`, `a` gets index 0 of 2
     * and `b` index 1 of 2; a one-item tuple uses the single-item wrapper instead. Items with no
     * nested pattern are skipped.
     */
    private void processTuplePattern(@NotNull T tuple, @Nullable SwiftVariableTypeInfo initializer) {
      assertType(tuple, TUPLE_PATTERN);
      List<T> items = getChildrenByType(tuple, TUPLE_PATTERN_ITEM);
      int size = items.size();
      boolean singleItem = size == 1;
      for (int i = 0; i < size; i++) {
        T child = items.get(i);
        T nestedPattern = getChildByType(child, PATTERNS);
        if (nestedPattern != null) {
          SwiftVariableTypeInfo tupleItem = initializer == null ? null :
                                            singleItem ? new SingleItemTupleInitializerInfo(initializer) :
                                            new TupleInitializerInfo(initializer, i, size);
          processNestedPattern(child, nestedPattern, tupleItem);
        }
      }
    }

    /**
     * The as-pattern's target type becomes a lazily resolved type with no initializer, replacing
     * any type info from outside.
     */
    private void processAsPattern(@NotNull T asPattern) {
      assertType(asPattern, AS_PATTERN);
      T typeElement = getChildByType(asPattern, TYPE_ELEMENTS);
      SwiftVariableTypeInfo typeInfo = buildLazyTypeInfoMaybe(typeElement, null);
      processDeclarationPattern(asPattern, typeInfo, false);
    }

    /**
     * Routes a pattern nested in a tuple item or optional pattern to its handler; container is
     * passed only so processIdentifierPattern can check the parent kind. Other node types are
     * ignored.
     */
    private void processNestedPattern(@NotNull T container, @NotNull T child, @Nullable SwiftVariableTypeInfo initializer) {
      IElementType t = type(child);
      if (t == IDENTIFIER_PATTERN) {
        processIdentifierPattern(child, container, initializer);
      }
      else if (t == TUPLE_PATTERN) {
        processTuplePattern(child, initializer);
      }
      else if (t == TYPE_ANNOTATED_PATTERN) {
        processTypeAnnotatedPattern(initializer, child, false);
      }
      else if (t == VALUE_BINDING_PATTERN) {
        processValueBindingPattern(child, initializer);
      }
      else if (t == OPTIONAL_PATTERN) {
        processOptionalPattern(child, initializer);
      }
      else if (t == ENUM_CASE_PATTERN) {
        processEnumCasePattern(child);
      }
      else if (t == AS_PATTERN) {
        processAsPattern(child);
      }
    }

    private void processOptionalPattern(@NotNull T optionalPattern, @Nullable SwiftVariableTypeInfo initializer) {
      assertType(optionalPattern, OPTIONAL_PATTERN);
      T pattern = getChildByType(optionalPattern, PATTERNS);
      if (pattern != null) {
        // The wrapper is created even when initializer is null, so a name under an optional
        // pattern never gets null type info.
        SwiftVariableTypeInfo unwrapped = new OptionalTypeInfo(initializer);
        processNestedPattern(optionalPattern, pattern, unwrapped);
      }
    }

    @NotNull
    private SwiftVariableSymbolImpl processVariable(@NotNull T child, @Nullable SwiftVariableTypeInfo typeInfo) {
      return processVariable(child, unescapedNodeText(child), typeInfo);
    }

    /**
     * Builds the symbol class for myKind, passes it to the builder and returns it so the caller
     * can later patch its type info.
     */
    @NotNull
    private SwiftVariableSymbolImpl processVariable(@NotNull T child, @NotNull String name, @Nullable SwiftVariableTypeInfo typeInfo) {
      SymbolProps props = props(myAttributes, child, name);
      SwiftVariableSymbolImpl symbol;
      if (myKind == SwiftDeclarationKind.localVariable) {
        TextRange scope = getScope();
        if (scope != null) {
          // a local variable is visible only from its own declaration onwards
          int startOffset = structure.getStartOffset(child);
          // Example: a scope of 100..500 and a name at 180 give 180..500; a guard range keeps its
          // excluded part.
          if (startOffset > scope.getStartOffset()) {
            TextRange effectiveScope = new TextRange(startOffset, scope.getEndOffset());
            if (scope instanceof SwiftGuardTextRange) {
              effectiveScope = new SwiftGuardTextRange(effectiveScope, ((SwiftGuardTextRange)scope).getExcludeScope());
            }
            scope = effectiveScope;
          }
        }
        symbol = new SwiftLocalVariableSymbolImpl(props, typeInfo, myModifierInfo, myEffectiveOffset, scope);
      }
      else if (myKind == SwiftDeclarationKind.globalVariable) {
        symbol = new SwiftGlobalVariableSymbolImpl(props, typeInfo, myModifierInfo);
      }
      else if (myKind == SwiftDeclarationKind.field) {
        symbol = new SwiftPropertySymbolImpl(props, myModifierInfo, myModifierAttributes, typeInfo);
      }
      else {
        symbol = null;
      }
      // Only local variables, global variables and fields are supported; any other kind trips this
      // assertion.
      assert symbol != null : myKind;
      builder.process(symbol);
      return symbol;
    }

    /**
     * Declares the parameter of a setter, willSet or didSet clause, typed from the enclosing
     * member when available and otherwise with a soft type annotation.
     */
    void processModifierClauseParameter(@NotNull T parameterOwner, @Nullable SwiftModifierOwnerSymbol memberContext) {
      IElementType type = type(parameterOwner); // SetterClause, DidSetClause, WillSetClause
      assertType(parameterOwner, SETTER_CLAUSE, WILL_SET_CLAUSE, DID_SET_CLAUSE);

      SwiftVariableTypeInfo typeInfo = memberContext == null ? null : memberContext.getModifierValueTypeInfo();
      if (typeInfo == null) {
        typeInfo = new TypeAnnotationInfo(SwiftType.SOFT);
      }

      T identifier = getChildByType(parameterOwner, IDENTIFIER_PATTERN);
      if (identifier != null) {
        SymbolProps props = props(myAttributes, identifier);
        createAndProcessParameterForModifierClause(props, typeInfo);
      }
      else {
        // Without an explicit name, the implicit parameter is named newValue for set and willSet
        // and oldValue for didSet.
        T implicit = getChildByType(parameterOwner, IMPLICIT_PARAMETERS);
        if (implicit != null) {
          String name = type == SETTER_CLAUSE ? "newValue" :
                        type == WILL_SET_CLAUSE ? "newValue" :
                        type == DID_SET_CLAUSE ? "oldValue" :
                        null;
          if (name != null) {
            SymbolProps props = props(myAttributes, implicit, name);
            createAndProcessParameterForModifierClause(props, typeInfo);
          }
        }
      }
    }

    /**
     * Requires an enclosing scope; the parameter is visible across the whole of it.
     */
    private void createAndProcessParameterForModifierClause(@NotNull SymbolProps props, @NotNull SwiftVariableTypeInfo typeInfo) {
      TextRange scope = getScope();
      assert scope != null;
      builder.process(new SwiftInlineParameterSymbol(props, typeInfo, scope));
    }
  }

  /**
   * Runs one `name = value` item: computes modifiers, builds type info from the initializer, lets
   * the caller reshape it, then walks the pattern.
   */
  private void processPatternInitializer(@NotNull T container,
                                         @NotNull Function<SwiftVariableTypeInfo, SwiftVariableTypeInfo> typeInfoPatcher) {
    assertType(container, PATTERN_INITIALIZER);
    final T initializer = getChildByType(container, INITIALIZER);
    Ref<Map<SwiftModifierInfo.Modifier, @NotNull SwiftAttributesInfo>> attributes = new Ref<>();
    // The last argument is true when the node two levels up is a protocol declaration.
    SwiftModifierInfo modifierInfo = getModifierInfo(
      container, !myConstant, myConstant, attributes,
      getParentType(container, 2) == PROTOCOL_DECLARATION
    );
    int effectiveOffset = structure.getEndOffset(container);
    VariableScope<T>.Variable variable = new Variable(
      modifierInfo, 
      attributes.isNull() ? Collections.emptyMap() : attributes.get(),
      effectiveOffset
    );
    // Lazy type reading is turned on only for a real initializer; a missing one or the
    // DefaultInitializerInfo singleton keeps annotations built eagerly.
    SwiftVariableTypeInfo initializerInfo = createVariableTypeInfoFromInitializer(initializer);
    SwiftVariableTypeInfo patchedTypeInfo = typeInfoPatcher.fun(initializerInfo);
    variable.processDeclarationPattern(
      container,
      patchedTypeInfo,
      initializerInfo != null && initializerInfo != DefaultInitializerInfo.INSTANCE
    );
  }

  /**
   * Each pattern initializer is processed in source order through this one scope, so the pending
   * omitted-type list carries from one item to the next.
   */
  void processVariableDeclaration(@NotNull T varDecl) {
    assertType(varDecl, VARIABLE_DECLARATION);

    Function<SwiftVariableTypeInfo, SwiftVariableTypeInfo> typeInfoPatcher;
    // Under `weak` each non-null type info is wrapped; null stays null, so the omitted-type check
    // in processIdentifierPattern still sees it.
    if (myAttributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.WEAK)) {
      typeInfoPatcher = info -> info == null ? null : new WeakTypeInfo(info);
    }
    else {
      typeInfoPatcher = FunctionUtil.id();
    }

    for (T child : getChildrenByType(varDecl, PATTERN_INITIALIZER)) {
      processPatternInitializer(child, typeInfoPatcher);
    }
  }

  /**
   * The initializer's type info is wrapped in OptionalTypeInfo before the pattern is walked; a
   * binding with no pattern initializer yields no symbols.
   */
  void processOptionalBindingVariable(@NotNull T optionalBinding) {
    assertType(optionalBinding, OPTIONAL_BINDING_VARIABLE);
    T patternInitializer = getChildByType(optionalBinding, PATTERN_INITIALIZER);
    if (patternInitializer != null) {
      processPatternInitializer(patternInitializer, OptionalTypeInfo::new);
    }
  }
}
