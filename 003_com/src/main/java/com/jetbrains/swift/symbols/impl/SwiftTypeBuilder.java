/*
 * Builds Swift type objects from syntax tree nodes of type T by reading child nodes by element
 * type and passing the results to a type factory. Callers start from function, initializer or
 * subscript declarations, closure expressions, type annotations, bare type elements, or call
 * argument lists. buildType dispatches on the element type and recurses into nested type elements.
 * Parameters, tuple items and arguments are handed to new symbol builders from the delegate, and
 * the symbols they collect become the domain or tuple items. FunctionScope keeps the callable
 * symbol while one declaration's function type is built.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo;
import com.jetbrains.swift.psi.impl.types.SwiftClosureParameterDomainItem;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSomeType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftFailableStatus;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.SwiftSymbolAttributes;
import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftInlineParameterSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Nodes are read only through inherited helpers such as type, getChildByType and
 * getChildrenByType. The exceptions are the casts to ASTNode used to reach PSI elements, so those
 * paths only work when T is an ASTNode.
 */
class SwiftTypeBuilder<T> extends SwiftDelegatingSymbolBuilderBase<T> {
  /**
   * Holds the callable symbol whose declaration is being typed, so the result type and the
   * parameter symbols can refer to it. The outer buildFunctionType creates one instance per call
   * and does not keep it.
   */
  private class FunctionScope {
    @NotNull private final SwiftCallableSymbol mySymbol;

    private FunctionScope(@NotNull SwiftCallableSymbol symbol) {
      mySymbol = symbol;
    }

    @NotNull
    private SwiftFunctionType buildFunctionType(@NotNull final T functionDeclaration, @Nullable T parameterClause) {
      final SwiftFunctionType type = buildFunctionTypeImpl(functionDeclaration, parameterClause);
      assert type != null;
      return type;
    }

    /**
     * A null parameter clause gives the void domain. When SwiftResolveUtil.isTypeOfSymbol accepts
     * the symbol, the result is an implementation metatype of the first domain item's type, so
     * that path needs at least one domain item. Otherwise the declared result type is built. The
     * throws flag is read from the declaration itself, not from the parameter clause.
     */
    private SwiftFunctionType buildFunctionTypeImpl(@NotNull T functionDeclaration, @Nullable T parameterClause) {
      final SwiftFunctionDomainType dom = parameterClause == null
                                    ? SwiftFunctionDomainType.VOID_DOMAIN
                                    : buildDomainType(parameterClause);
      final SwiftType im = SwiftResolveUtil.isTypeOfSymbol(mySymbol)
                           ? new SwiftImplementationMetaType(dom.get(0).getSwiftType(), true)
                           : buildFunctionResultType(functionDeclaration);
      return getTypeFactory().createFunctionType(dom, im, isThrowsDeclaration(functionDeclaration));
    }

    @NotNull
    private SwiftType buildFunctionResultType(@NotNull T declaration) {
      // Initializers have no result clause. Their result is the Self type of the symbol, made
      // optional for init? or implicitly unwrapped for init!, and it is UNKNOWN when there is no
      // containing class. Functions and subscripts use their FUNCTION_RESULT child, and
      // buildResultType turns a missing child into Void.
      final IElementType type = type(declaration);
      assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION);
      if (type == SwiftParserTypes.INITIALIZER_DECLARATION) {
        if (getContainingClass() != null) {
          SwiftTypeFactory typeFactory = getTypeFactory();
          SwiftType classType = typeFactory.createSelfType(mySymbol, false);

          SwiftFailableStatus status = getFailableStatus(declaration);
          switch (status) {
            case implicitlyUnwrapped:
              return typeFactory.createImplicitlyUnwrappedType(classType, getProjectFile());
            case optional:
              return typeFactory.createOptionalType(classType, getProjectFile());
            default:
              break;
          }
          return classType;
        }
        return SwiftType.UNKNOWN;
      }
      final T result = getChildByType(declaration, SwiftParserTypes.FUNCTION_RESULT);
      return buildResultType(result);
    }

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

    @NotNull
    protected SwiftFunctionDomainType buildDomainType(@NotNull T parameterClause) {
      assertType(parameterClause, SwiftParserTypes.PARAMETER_CLAUSE);
      final List<SwiftGlobalParameterSymbol> items = ContainerUtil.newArrayList();
      newBuilder(items, SwiftGlobalParameterSymbol.class)
        .newParameterBuilder(mySymbol, false)
        .processParameterClause(parameterClause);
      final SwiftFunctionDomainType type = SwiftTypeFactory.getInstance().createDomainTypeOfItems(items);
      assert type != null;
      return type;
    }
  }

  SwiftTypeBuilder(@NotNull SwiftSymbolBuilder<T> builder) {
    super(builder);
  }

  /**
   * Only initializer, function and subscript declarations are accepted. parameterClause may be
   * null, which yields a void domain, so a declaration with no clause still gets a function type.
   */
  @NotNull
  SwiftFunctionType buildFunctionType(@NotNull T functionDeclaration,
                                      @Nullable T parameterClause,
                                      @NotNull SwiftCallableSymbol symbol) {
    assertType(functionDeclaration,
               SwiftParserTypes.INITIALIZER_DECLARATION,
               SwiftParserTypes.FUNCTION_DECLARATION,
               SwiftParserTypes.SUBSCRIPT_DECLARATION);
    final SwiftFunctionType type = new FunctionScope(symbol).buildFunctionType(functionDeclaration, parameterClause);
    assert type != null;
    return type;
  }

  @NotNull
  private SwiftType buildResultType(@Nullable T functionResult) {
    if (functionResult == null) return SwiftType.VOID; 
    assertType(functionResult, SwiftParserTypes.FUNCTION_RESULT);
    final T typeElement = getChildByType(functionResult, SwiftTokenTypes.TYPE_ELEMENTS);
    if (typeElement == null) return SwiftType.UNKNOWN;
    final SwiftType type = buildType(typeElement);
    assert type != null;
    return type;
  }

  @Nullable
  SwiftFunctionType buildClosureType(@NotNull T closure) {
    assertType(closure, SwiftParserTypes.CLOSURE_EXPRESSION);
    final T signature = getChildByType(closure, SwiftParserTypes.CLOSURE_SIGNATURE);
    if (signature == null) return null;

    final boolean isThrows = isThrowsDeclaration(signature);
    SwiftFunctionDomainType domain;

    final T parameterClause = getChildByType(signature, SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE);
    if (parameterClause != null) {
      domain = buildClosureDomain(parameterClause);
    }
    else {
      final T inlinedParams = getChildByType(signature, SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE);
      if (inlinedParams != null) {
        final List<SwiftClosureParameterDomainItem> items = processInlinedClosureParams(inlinedParams);
        domain = getTypeFactory().createDomainTypeOfItems(items);
      }
      else {
        domain = SwiftFunctionDomainType.VOID_DOMAIN;
      }
    }

    final T functionResult = getChildByType(signature, SwiftParserTypes.FUNCTION_RESULT);
    final SwiftType image = functionResult != null
                            ? buildTypeFromTypeContainer(functionResult)
                            : SwiftType.UNKNOWN;
    return getTypeFactory().createFunctionType(domain, image, isThrows);
  }

  @NotNull
  private SwiftFunctionDomainType buildClosureDomain(@NotNull T parameterClause) {
    final List<SwiftParameterSymbol> symbols = ContainerUtil.newArrayList();
    final SwiftSymbolBuilder<T> builder = newBuilder(symbols, SwiftParameterSymbol.class);
    new ClosureParameterBuilder<>(builder, false).processParameterClause(parameterClause);
    final List<SwiftClosureParameterDomainItem> items = ContainerUtil.newArrayList();
    for (SwiftParameterSymbol symbol : symbols) {
      final SwiftVariableTypeInfo typeInfo = symbol.getTypeInfo();
      assert typeInfo instanceof SwiftClosureParameterTypeInfo;
      final SwiftType declaredType = ((SwiftClosureParameterTypeInfo)typeInfo).getDeclaredType();
      items.add(new SwiftClosureParameterDomainItem(declaredType != null ? declaredType : SwiftType.UNKNOWN,
                                                    symbol
      ));
    }

    final SwiftFunctionDomainType type = getTypeFactory().createDomainTypeOfItems(items);
    assert type != null;
    return type;
  }

  /**
   * Makes one domain item per INLINED_PARAMETER child and skips every other child. The builder's
   * scope range must be set, because each symbol is scoped to it. The type info is created with no
   * declared type, and each item's type is UNKNOWN, since inlined names carry no annotation.
   */
  private List<SwiftClosureParameterDomainItem> processInlinedClosureParams(@NotNull T params) {
    assertType(params, SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE);
    final TextRange scope = getScope();
    OCLog.LOG.assertTrue(scope != null);
    final List<SwiftClosureParameterDomainItem> result = new ArrayList<>();

    for (T item : getChildren(params)) {
      if (type(item) != SwiftParserTypes.INLINED_PARAMETER) continue;
      // Each inlined parameter must contain either an identifier pattern or a wildcard pattern. A
      // named parameter takes its props from that identifier and the item's attributes, and `_`
      // gets the unnamed props.
      final T nameElement = getChildByType(item, TokenSet.create(SwiftParserTypes.IDENTIFIER_PATTERN, SwiftParserTypes.WILDCARD_PATTERN));

      assert nameElement != null;

      final SymbolProps props = type(nameElement) == SwiftParserTypes.IDENTIFIER_PATTERN
                                ? props(collectAttributes(item), nameElement)
                                : propsForUnnamedTupleItemOrParameter(item);

      // This path needs T to be an ASTNode in order to reach the SwiftInlinedParameter PSI element
      // that backs the type info.
      final SwiftInlinedParameter psi = ((ASTNode) item).getPsi(SwiftInlinedParameter.class);

      final SwiftClosureParameterTypeInfo typeInfo = new SwiftClosureParameterTypeInfo(psi, null);
      final SwiftParameterSymbol symbol = new SwiftInlineParameterSymbol(props, typeInfo, scope);

      result.add(new SwiftClosureParameterDomainItem(SwiftType.UNKNOWN, symbol));
    }

    return result;
  }

  @Nullable
  SwiftType buildTypeFromTypeAnnotationContainer(@NotNull T pattern) {
    final T typeAnnotation = getChildByType(pattern, SwiftParserTypes.TYPE_ANNOTATION);
    if (typeAnnotation == null) return null;
    return buildTypeFromTypeContainer(typeAnnotation);
  }
  
  @Nullable
  SwiftType buildTypeFromParameterTypeAnnotationContainer(@NotNull T pattern) {
    final T typeAnnotation = getChildByType(pattern, SwiftParserTypes.TYPE_ANNOTATION);
    if (typeAnnotation == null) return null;
    return buildTypeFromTypeContainer(typeAnnotation);
  }

  @NotNull
  SwiftType buildTypeFromTypeContainer(@NotNull T typeAnnotation) {
    final T typeElement = getChildByType(typeAnnotation, SwiftTokenTypes.TYPE_ELEMENTS);
    final SwiftType type = buildType(typeElement);
    assert type != null;
    return type;
  }

  @NotNull
  SwiftType buildType(@Nullable T typeElement) {
    if (typeElement == null) return SwiftType.UNKNOWN;
    final IElementType token = type(typeElement);
    assertType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);

    if (token == SwiftParserTypes.ANY_TYPE_ELEMENT) {
      return SwiftType.ANY;
    }

    // Both kinds share one bracket element. Without a COLON child it is an array of its single
    // inner type element. With a COLON it is a dictionary, so `[String: Int]` gives key String and
    // value Int. A missing key or value falls back to UNKNOWN.
    if (token == SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT) {
      if (getChildByType(typeElement, SwiftParserTypes.COLON) == null) {
        final T item = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
        final SwiftType itemType = buildType(item);
        final SwiftArrayType arrayType = getTypeFactory().createArrayType(itemType, getProjectFile());
        assert arrayType != null;
        return arrayType;
      }
      final List<T> items = getChildrenByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);

      final List<SwiftType> generics = ContainerUtil.map(items, generic -> buildType(generic));
      final SwiftType key = generics.size() < 1 ? SwiftType.UNKNOWN : generics.get(0);
      final SwiftType value = generics.size() < 2 ? SwiftType.UNKNOWN : generics.get(1);
      final SwiftDictionaryType dictionaryType = getTypeFactory().createDictionaryType(key, value, getProjectFile());
      assert dictionaryType != null;
      return dictionaryType;
    }

    if (token == SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT) {
      // Only members that build to a SwiftClassType join the composition, and members that build
      // to any other type are dropped.
      final List<T> protocols = getChildrenByType(typeElement, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
      List<SwiftClassType> types = new ArrayList<>();
      for (T protocol : protocols) {
        SwiftType protocolType = buildType(protocol);
        if (protocolType instanceof SwiftClassType) {
          types.add((SwiftClassType)protocolType);
        }
      }
      final SwiftType compositionType = getTypeFactory().createProtocolCompositionType(types);
      assert compositionType != null;
      return compositionType;
    }

    if (token == SwiftParserTypes.OPTIONAL_TYPE_ELEMENT) {
      final T item = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
      assert item != null;
      final SwiftType itemType = buildType(item);
      final SwiftOptionalType optionalType = getTypeFactory().createOptionalType(itemType, getProjectFile());
      assert optionalType != null;
      return optionalType;
    }

    if (token == SwiftParserTypes.META_TYPE_ELEMENT) {
      // The identifier after the dot is checked before the inner type is built. `Foo.Type` gives
      // an implementation metatype of Foo and `Foo.Protocol` a protocol metatype. Any other
      // identifier, or no identifier, gives UNKNOWN.
      final T nameElement = getChildByType(typeElement, SwiftParserTypes.IDENTIFIER);
      if (nameElement == null) return SwiftType.UNKNOWN;
      final String name = nodeText(nameElement);
      if (!"Type".equals(name) && !"Protocol".equals(name)) return SwiftType.UNKNOWN;

      final T item = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
      assert item != null;
      final SwiftType itemType = buildType(item);

      if ("Type".equals(name)) {
        final SwiftImplementationMetaType implementationMetaType = getTypeFactory().createImplementationMetaType(itemType);
        assert implementationMetaType != null;
        return implementationMetaType;
      }

      final SwiftProtocolMetaType protocolMetaType = getTypeFactory().createProtocolMetaType(itemType);
      assert protocolMetaType != null;
      return protocolMetaType;
    }

    if (token == SwiftParserTypes.IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT) {
      final T item = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
      assert item != null;
      final SwiftType itemType = buildType(item);
      final SwiftImplicitlyUnwrappedType unwrappedType = getTypeFactory().createImplicitlyUnwrappedType(itemType, getProjectFile());
      assert unwrappedType != null;
      return unwrappedType;
    }

    if (token == SwiftParserTypes.FUNCTION_TYPE_ELEMENT) {
      // The first type element child is the parameter part and the second is the result. A missing
      // part means a void domain or an UNKNOWN result. For example, `(Int, String) throws -> Bool`
      // gives a two-item tuple domain, result Bool and the throws flag. The outer buildDomainType
      // is used here, not FunctionScope's.
      final List<T> args = getChildrenByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
      final T dom = args.size() < 1 ? null : args.get(0);
      final T im = args.size() < 2 ? null : args.get(1);

      final SwiftFunctionDomainType domType = buildDomainType(dom);
      final SwiftType imType = buildType(im);
      final SwiftTypeAttributesInfo attributes = buildTypeAttributes(typeElement);

      final SwiftFunctionType functionType = getTypeFactory().createFunctionType(domType, imType, isThrowsDeclaration(typeElement),
                                                                                 attributes);
      assert functionType != null;
      return functionType;
    }

    if (token == SwiftParserTypes.TUPLE_TYPE_ELEMENT) {
      // A nested builder collects the tuple items as symbols. The producer is FunctionType when
      // the delegate's myIsInFunctionType flag is set and Other otherwise, and it is passed to the
      // factory together with the tuple's attributes.
      final List<SwiftTupleTypeItemSymbolBase> itemSymbols = ContainerUtil.newArrayList();
      newBuilder(itemSymbols, SwiftTupleTypeItemSymbolBase.class)
        .processTupleTypeItems(typeElement, false);

      final SwiftTypeAttributesInfo attributes = buildTypeAttributes(typeElement);
      final SwiftTupleType.Producer producer = delegate.myIsInFunctionType ? SwiftTupleType.Producer.FunctionType : SwiftTupleType.Producer.Other;
      final SwiftTupleType tupleType = getTypeFactory().createTupleTypeOfItems(itemSymbols, producer, attributes);
      assert tupleType != null;
      return tupleType;
    }

    if (token == SwiftParserTypes.INOUT_TYPE_ELEMENT) {
      // An inout element with no inner type element gives UNKNOWN rather than an inout wrapper.
      final T item = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
      if (item != null) {
        final SwiftType itemType = buildType(item);
        final SwiftInoutType inoutType = getTypeFactory().createInoutType(itemType);
        assert inoutType != null;
        return inoutType;
      }
      return SwiftType.UNKNOWN;
    }

    if (token == SwiftParserTypes.SOME_TYPE_ELEMENT) {
      // `some` can only wrap a class type or a protocol composition. Any other inner type, or a
      // missing inner element, gives UNKNOWN.
      final T item = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
      if (item != null) {
        SwiftType component = buildType(item);
        if (component instanceof SwiftClassType) {
          SwiftSomeType someType = getTypeFactory().createSomeType((SwiftClassType) component);
          assert someType != null;
          return someType;
        }
        if (component instanceof SwiftProtocolCompositionType) {
          SwiftSomeType someType = getTypeFactory().createSomeType((SwiftProtocolCompositionType) component);
          assert someType != null;
          return someType;
        }
      }
      return SwiftType.UNKNOWN;
    }

    if (token == SwiftParserTypes.EMPTY_TYPE_ELEMENT) {
      return SwiftType.UNKNOWN;
    }

    assert token == SwiftParserTypes.REFERENCE_TYPE_ELEMENT;
    // These matches are on the whole node text. `Any` written as a plain reference maps to ANY,
    // the same as ANY_TYPE_ELEMENT, and placeholder text maps to SOFT. Every other name becomes a
    // class type over a built reference together with the element's attributes.
    final String text = nodeText(typeElement);
    if ("Any".equals(text)) {
      return SwiftType.ANY;
    }
    if ("_OptionalNilComparisonType".equals(text)) {
      return SwiftType.NIL;
    }
    if (SwiftNameUtil.isPlaceholder(text)) {
      return SwiftType.SOFT;
    }
    final SwiftTypeReference reference = createReference(typeElement);
    final SwiftTypeAttributesInfo attributes = buildTypeAttributes(typeElement);
    final SwiftClassType classType = getTypeFactory().createClassType(reference, attributes);
    assert classType != null;
    return classType;
  }

  @NotNull
  SwiftTypeAttributesInfo buildTypeAttributes(@NotNull T typeElement) {
    assertType(typeElement,
               SwiftParserTypes.REFERENCE_TYPE_ELEMENT,
               SwiftParserTypes.TUPLE_TYPE_ELEMENT,
               SwiftParserTypes.FUNCTION_TYPE_ELEMENT);
    final List<SwiftSymbolAttribute> attributes = ContainerUtil.newArrayList();
    final T attributeList = getChildByType(typeElement, SwiftParserTypes.ATTRIBUTES);
    if (attributeList != null) {
      for (T child : getChildrenByType(attributeList, SwiftTokenTypes.ATTRIBUTE_KINDS)) {
        processAttribute(child, attributes);
      }
    }

    // Function and reference type elements that are not marked as escaping get an implicit 'noescape'
    // when they are a function parameter or an item of a function type's parameter tuple.
    final IElementType type = type(typeElement);
    if ((type == SwiftParserTypes.FUNCTION_TYPE_ELEMENT ||
         type == SwiftParserTypes.REFERENCE_TYPE_ELEMENT) &&
         !attributes.contains(SwiftSymbolAttributes.ESCAPING)) {
      // Because && binds tighter than ||, the test is either a PARAMETER two levels up, or a
      // TUPLE_TYPE_ELEMENT two levels up with a FUNCTION_TYPE_ELEMENT three levels up. For
      // example, the inner closure in `(() -> Void) -> Int` matches the second case.
      final IElementType parent2 = getParentType(typeElement, 2);
      if (parent2 == SwiftParserTypes.PARAMETER ||
          parent2 == SwiftParserTypes.TUPLE_TYPE_ELEMENT &&
          getParentType(typeElement, 3) == SwiftParserTypes.FUNCTION_TYPE_ELEMENT) {
        attributes.add(SwiftSymbolAttributes.IMPLICIT_NOESCAPE);
      }
    }
    final SwiftTypeAttributesInfo info = SwiftTypeAttributesInfo.create(attributes);
    assert info != null;
    return info;
  }

  @Contract("null -> null; !null -> !null")
  private SwiftTypeReference createReference(@Nullable T typeElement) {
    if (typeElement == null) {
      return null;
    }
    assertType(typeElement, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
    final T refElement = getChildByType(typeElement, TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.CLASS_SELF));
    assert refElement != null;

    final T qualifier = getChildByType(typeElement, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
    final T genericsClause = getChildByType(typeElement, SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE);
    final SwiftMemberSymbol context = getMemberContext() != null ? getMemberContext() : getContainingClass();

    final SwiftTypeReference.Place place = SwiftTypeReference.Place.getPlace(typeElement, structure, nodeStructure);
    final boolean mayResolveToModule = mayResolveToModule(typeElement);

    // Only an unqualified `Self` without generic arguments becomes a global self reference. A
    // qualified or generic Self takes the general path below.
    if (type(refElement) == SwiftParserTypes.CLASS_SELF && qualifier == null && genericsClause == null) {
      return getReferenceFactory().createGlobalSelfTypeReference(context, place, getProjectFile());
    }
    // When T is not an ASTNode the local check is skipped, and the reference is always global.
    if (typeElement instanceof ASTNode) {
      final SwiftReferenceTypeElement psi = ((ASTNode) typeElement).getPsi(SwiftReferenceTypeElement.class);
      if (SwiftResolveUtil.isLocalReferenceElement(psi)) {
        return getReferenceFactory().createLocalTypeReference(psi);
      }
    }

    final SwiftTypeReference qualifierRef = createReference(qualifier);
    final String refText = unescapedNodeText(refElement);
    final List<SwiftType> generics = buildGenericTypes(genericsClause);

    // The offset of the name node, its unescaped text, the qualifier reference and the built
    // generic arguments all go into the global reference, along with the place and the module
    // flag.
    return getReferenceFactory().createGlobalTypeReference(offset(refElement), refText, qualifierRef, generics, context,
                                                           place, mayResolveToModule, getProjectFile());
  }

  private boolean mayResolveToModule(@NotNull T element) {
    // In `A.B`, the element for A is the first child of the outer reference element, so it returns
    // true. The outer element's parent is not a reference element, so it returns false. The
    // first-child test is needed because the qualifier comes before the name inside its parent.
    assertType(element, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
    final T parent = structure.getParent(element);

    // Only the leading qualifier of a qualified type reference may name a module.
    if (parent != null && nodeStructure.getTokenType(parent) == SwiftParserTypes.REFERENCE_TYPE_ELEMENT) {
      return getFirstChild(parent) == element;
    }
    return false;
  }

  @NotNull
  SwiftFunctionDomainType buildDomainType(@Nullable T typeElement) {
    if (typeElement == null) return SwiftFunctionDomainType.VOID_DOMAIN;
    if (type(typeElement) == SwiftParserTypes.TUPLE_TYPE_ELEMENT) {
      final List<SwiftTupleTypeItemSymbolBase> itemSymbols = ContainerUtil.newArrayList();
      final SwiftSymbolBuilder<T> inFunctionBuilder = newBuilderForDomainItems(new SwiftSymbolCollector<>(itemSymbols, SwiftTupleTypeItemSymbolBase.class));
      inFunctionBuilder.processTupleTypeItems(typeElement, true);
      if (itemSymbols.isEmpty()) return SwiftFunctionDomainType.VOID_DOMAIN;
      final SwiftFunctionDomainType type = getTypeFactory().createDomainTypeOfItems(itemSymbols);
      assert type != null;
      return type;
    }
    final SwiftSymbolBuilder<T> inFunctionBuilder = newBuilderForDomainItems(builder);
    final SwiftFunctionDomainType type = getTypeFactory().createDomainType(inFunctionBuilder.myTypeBuilder.buildType(typeElement));
    assert type != null;
    return type;
  }

  @NotNull
  private SwiftSymbolBuilder<T> newBuilderForDomainItems(@NotNull Processor<OCSymbol> builder) {
    final SwiftSymbolBuilder<T> domainBuilder = delegate.newBuilder(getContainingClass(), getMemberContext(), true, builder);
    assert domainBuilder != null;
    return domainBuilder;
  }

  @NotNull
  List<SwiftType> buildGenericTypes(@Nullable T genericsClause) {
    if (genericsClause == null) return Collections.emptyList();
    assertType(genericsClause, SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE);
    final List<T> args = getChildrenByType(genericsClause, SwiftTokenTypes.TYPE_ELEMENTS);
    return ContainerUtil.map(args, this::buildType);
  }

  @NotNull
  SwiftTupleType buildCallArgumentType(@NotNull T call, int upToArgument, boolean inferTypes) {
    assertType(call, SwiftParserTypes.CALL_EXPRESSION, SwiftParserTypes.SUBSCRIPT_EXPRESSION, SwiftParserTypes.INTERPOLATION_EXPRESSION,
               SwiftParserTypes.ATTRIBUTE_INITIALIZER);
    final List<SwiftArgumentSymbol> items = ContainerUtil.newArrayList();
    newBuilder(items, SwiftArgumentSymbol.class)
      .processCall(call, upToArgument, inferTypes);
    final SwiftTupleType type = getTypeFactory().createTupleTypeOfItems(items, SwiftTupleType.Producer.TupleExpression);
    assert type != null;
    return type;
  }

  @NotNull
  SwiftTupleType buildArgumentListType(@NotNull T argumentList, int upToArgument, boolean inferTypes,
                                       @Nullable List<SwiftType> inferredTypes) {
    assertType(argumentList, SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST, SwiftParserTypes.BRACKET_ARGUMENT_LIST);
    final List<SwiftArgumentSymbol> args = ContainerUtil.newArrayList();
    newBuilder(args, SwiftArgumentSymbol.class)
      .processArgumentList(argumentList, upToArgument, inferTypes, inferredTypes);
    final SwiftTupleType type = getTypeFactory().createTupleTypeOfItems(args, SwiftTupleType.Producer.TupleExpression);
    assert type != null;
    return type;
  }

  /**
   * Symbols built by the returned builder go to a SwiftSymbolCollector over args and aClass.
   * Callers read args after processing has finished.
   */
  private <K> SwiftSymbolBuilder<T> newBuilder(List<K> args, Class<K> aClass) {
    return delegate.newBuilder(new SwiftSymbolCollector<>(args, aClass));
  }

  /**
   * Subscripts are checked before the type assertion, which does not list them, and never count as
   * throwing. A THROWS_CLAUSE child counts only when it covers text: a clause node whose start
   * offset equals its end offset is treated as not throwing.
   */
  private boolean isThrowsDeclaration(@NotNull T declaration) {
    if (type(declaration) == SwiftParserTypes.SUBSCRIPT_DECLARATION) return false;
    assertType(declaration,
               SwiftParserTypes.FUNCTION_DECLARATION,
               SwiftParserTypes.INITIALIZER_DECLARATION,
               SwiftParserTypes.CLOSURE_SIGNATURE,
               SwiftParserTypes.FUNCTION_TYPE_ELEMENT);
    final T throwsClause = getChildByType(declaration, SwiftParserTypes.THROWS_CLAUSE);
    if (throwsClause == null) return false;
    return structure.getStartOffset(throwsClause) != structure.getEndOffset(throwsClause);
  }
}
