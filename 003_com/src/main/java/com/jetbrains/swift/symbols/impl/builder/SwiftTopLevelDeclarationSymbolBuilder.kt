/*
 * Turns parsed Swift declaration nodes of type T into symbol objects for types, extensions, type
 * aliases, functions and their members. The two public entry points pick a handler by element
 * type. Type-like handlers share the private processTopLevelDeclaration: it creates the symbol,
 * then runs a nested builder over a derived state (containing class, member context and a
 * collector that files member symbols into a multimap) to fill generics, supertypes and members,
 * and finally passes the symbol to process. Members are walked by processClassMembers, which
 * recurses into nested types and #if directive bodies. Whether scope is set chooses the local or
 * the non-local symbol variant.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.psi.tree.IElementType
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationKind.globalFunction
import com.jetbrains.swift.psi.SwiftDeclarationKind.infixOperatorFunction
import com.jetbrains.swift.psi.SwiftDeclarationKind.localFunction
import com.jetbrains.swift.psi.SwiftDeclarationKind.method
import com.jetbrains.swift.psi.SwiftDeclarationKind.postfixOperatorFunction
import com.jetbrains.swift.psi.SwiftDeclarationKind.prefixOperatorFunction
import com.jetbrains.swift.psi.SwiftDeclarationKind.property
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.types.SwiftBuiltinClassTypeImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.impl.SwiftAssociatedTypeSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftCallableSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftDeinitializerSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftFunctionSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftInitializerSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftSubscriptSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftTypeAliasSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftTypeSymbolImpl
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.builder.SwiftTypeBuilder.Companion.withTypeBuilder
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftActorSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftBuiltinProtocolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftClassSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftEnumSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftExtensionSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalActorSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalClassSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalEnumSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalProtocolSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalStructSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftProtocolSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftStructSymbolImpl

/**
 * Builder used to parse top level declaration and create symbols for it
 */
internal class SwiftTopLevelDeclarationSymbolBuilder<T>(delegate: SwiftSymbolBuilderState<T>) :
  SwiftSymbolBuilderBase<T>(delegate) {

  /**
   * Computed at most once per builder instance and not guarded for concurrent access; false when
   * virtualFile is null. Only processTypeAliasRightSide reads it.
   */
  private val isLibraryFile: Boolean by lazy(LazyThreadSafetyMode.NONE) {
    virtualFile?.let { SwiftModuleIOCache.getInstance().isInCache(it) } ?: false
  }


  /**
   * The JVM names are set explicitly because each of these wrappers erases to the same signature
   * as the extension function of the same name below.
   */
  @JvmName("processTopLevelDeclarationOf") fun processTopLevelDeclaration(declaration: T, tt: IElementType, lastComment: T?) =
    declaration.processTopLevelDeclaration(tt, lastComment)

  @JvmName("processLocalDeclarationOf") fun processLocalDeclaration(declaration: T, type: IElementType) = declaration.processLocalDeclaration(type)

  /**
   * Returns Unit for any other element type. lastComment is only forwarded for extensions, and
   * free functions are tagged globalFunction.
   */
  fun T.processTopLevelDeclaration(tt: IElementType, lastComment: T?) = when (tt) {
    SwiftParserTypes.CLASS_DECLARATION -> processClassDeclaration(this)
    SwiftParserTypes.ACTOR_DECLARATION -> processActorDeclaration(this)
    SwiftParserTypes.PROTOCOL_DECLARATION -> processProtocolDeclaration(this)
    SwiftParserTypes.STRUCT_DECLARATION -> processStructDeclaration(this)
    SwiftParserTypes.ENUM_DECLARATION -> processEnumDeclaration(this)
    SwiftParserTypes.EXTENSION_DECLARATION -> processExtensionDeclaration(this, lastComment)
    SwiftParserTypes.TYPE_ALIAS_DECLARATION -> processTypeAliasDeclaration(this)
    SwiftParserTypes.FUNCTION_DECLARATION -> processFunctionDeclaration(this, globalFunction)
    else -> Unit
  }

  /**
   * Unlike the top-level dispatch, extensions are not handled here, and functions are tagged
   * localFunction instead of globalFunction.
   */
  fun T.processLocalDeclaration(type: IElementType) = when (type) {
    SwiftParserTypes.FUNCTION_DECLARATION -> processFunctionDeclaration(this, localFunction)
    SwiftParserTypes.CLASS_DECLARATION -> processClassDeclaration(this)
    SwiftParserTypes.ACTOR_DECLARATION -> processActorDeclaration(this)
    SwiftParserTypes.PROTOCOL_DECLARATION -> processProtocolDeclaration(this)
    SwiftParserTypes.STRUCT_DECLARATION -> processStructDeclaration(this)
    SwiftParserTypes.ENUM_DECLARATION -> processEnumDeclaration(this)
    SwiftParserTypes.TYPE_ALIAS_DECLARATION -> processTypeAliasDeclaration(this)
    else -> Unit
  }

  /**
   * When the current state has a scope, the local class variant is built and keeps that scope;
   * otherwise the plain class symbol is built.
   */
  private fun processClassDeclaration(declaration: T) =
    processTopLevelDeclaration(declaration, SwiftParserTypes.CLASS_DECLARATION) { members, props ->
      scope?.let { SwiftLocalClassSymbolImpl(props, members, it) } ?: SwiftClassSymbolImpl(props, members)
    }

  /**
   * identifierIndex = 1 makes the name the second IDENTIFIER child of the node, skipping the first
   * one.
   */
  private fun processActorDeclaration(declaration: T) =
    processTopLevelDeclaration(declaration, SwiftParserTypes.ACTOR_DECLARATION, identifierIndex = 1) { members, props ->
      scope?.let { SwiftLocalActorSymbolImpl(props, members, it) } ?: SwiftActorSymbolImpl(props, members)
    }

  private fun processProtocolDeclaration(declaration: T) =
    processTopLevelDeclaration(declaration, SwiftParserTypes.PROTOCOL_DECLARATION) { members, props ->
      val classProtocol = isClassProtocol(declaration)
      // classProtocol is computed before the symbol exists and is fixed at construction, unlike
      // generics and supertypes, which are assigned later.
      scope?.let { SwiftLocalProtocolSymbolImpl(props, members, classProtocol, it) }
        ?: SwiftProtocolSymbolImpl(props, members, classProtocol)
    }

  private fun processEnumDeclaration(declaration: T) =
    processTopLevelDeclaration(declaration, SwiftParserTypes.ENUM_DECLARATION) { members, props ->
      scope?.let { SwiftLocalEnumSymbolImpl(props, members, it) } ?: SwiftEnumSymbolImpl(props, members)
    }

  private fun processStructDeclaration(declaration: T) =
    processTopLevelDeclaration(declaration, SwiftParserTypes.STRUCT_DECLARATION) { members, props ->
      scope?.let { SwiftLocalStructSymbolImpl(props, members, it) } ?: SwiftStructSymbolImpl(props, members)
    }

  /**
   * The node used for the extension's props is its first EXTENSION child, not an IDENTIFIER. The
   * documentation comment is stripped of comment syntax, or is null when none was passed.
   */
  private fun processExtensionDeclaration(declaration: T, docComment: T?) = processTopLevelDeclaration(
    declaration, SwiftParserTypes.EXTENSION_DECLARATION, SwiftParserTypes.EXTENSION
  ) { members, props ->
    val docCommentText = docComment?.let { CommentUtil.stripComment(nodeText(it)) }
    // The extended type is built from the first REFERENCE_TYPE_ELEMENT child of the declaration.
    val baseClassType = getExtensionBaseClassType(declaration)
    SwiftExtensionSymbolImpl(props, members, baseClassType, docCommentText)
  }

  /**
   * Shared by every type-like declaration. The symbol producer receives an empty member map that
   * is filled only later, inside the nested builder, so the symbol sees its members by the time
   * process is called.
   */
  private fun processTopLevelDeclaration(
    declaration: T,
    type: IElementType,
    identifierElementType: IElementType = SwiftParserTypes.IDENTIFIER,
    identifierIndex: Int = 0,
    symbolProducer: (MostlySingularMultiMap<String, SwiftMemberSymbol>, SymbolProps) -> SwiftTypeSymbolImpl
  ) {

    assertType(declaration, type)

    // Takes the identifierIndex-th child whose type matches identifierElementType. For example,
    // with index 1 and two IDENTIFIER children the second one is taken. With fewer matches the
    // method returns without creating or reporting any symbol.
    val name = declaration.childrenSequence
      .filter { it.type() == identifierElementType }
      .drop(identifierIndex)
      .firstOrNull()
      ?: return

    val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
    val props = declaration.props(name)
    val classSymbol = symbolProducer(members, props)

    // The collector lambda adds each SwiftMemberSymbol it receives under its name, so overloads
    // with the same name stay together in the multimap; anything else it receives is dropped.
    withContainingClass(classSymbol)
      .withMemberContext(classSymbol)
      .withBuilder { if (it is SwiftMemberSymbol) members.add(it.name, it) }
      .withTopLevelDeclarationSymbolBuilder {
        // Generics and supertypes are assigned inside the derived state, with the new symbol as
        // containing class and member context, before the members are walked.
        classSymbol.generics = buildGenericClause(declaration)
        classSymbol.superClasses = getSuperTypes(declaration)
        processClassMembers(declaration)
      }
    // The type symbol is handed to process only after all of its members have been built and
    // collected.
    process(classSymbol)
  }

  /**
   * Type aliases get an empty member collector. The right side is resolved before the generic
   * clause, and it may create and process a synthetic protocol.
   */
  private fun processTypeAliasDeclaration(declaration: T) {
    assertType(declaration, SwiftParserTypes.TYPE_ALIAS_DECLARATION)
    val nameElement = getChildByType(declaration, SwiftParserTypes.IDENTIFIER) ?: return

    val typeAliasSymbolImpl = SwiftTypeAliasSymbolImpl(declaration.props(nameElement), scope)
    withContainingClass(typeAliasSymbolImpl)
      .withMemberContext(typeAliasSymbolImpl)
      .withBuilder {}
      .withTopLevelDeclarationSymbolBuilder {
        processTypeAliasRightSide(declaration, typeAliasSymbolImpl, nameElement)
        typeAliasSymbolImpl.generics = buildGenericClause(declaration)
      }
    process(typeAliasSymbolImpl)
  }

  /**
   * Wraps whatever buildType produces for the reference element, using a fresh type builder over
   * the current state.
   */
  private fun getExtensionBaseClassType(declaration: T): SwiftType {
    val reference = getChildByType(declaration, SwiftParserTypes.REFERENCE_TYPE_ELEMENT)
    return withTypeBuilder { buildType(reference) }
  }

  /**
   * True only when the inheritance clause has a direct CLASS child, as in `protocol P: class`.
   * Without an inheritance clause it returns false.
   */
  private fun isClassProtocol(declaration: T): Boolean {
    val inheritanceClause = getChildByType(declaration, SwiftParserTypes.TYPE_INHERITANCE_CLAUSE) ?: return false
    return getChildByType(inheritanceClause, SwiftParserTypes.CLASS) != null
  }

  /**
   * Builds each child of the inheritance clause that is in SUPER_TYPES and flattens the results.
   * For `: A, B & C`, A is kept as a class type and a composition B & C contributes B and C. A
   * declaration without an inheritance clause yields an empty list.
   */
  private fun getSuperTypes(declaration: T): List<SwiftClassType> =
    getChildByType(declaration, SwiftParserTypes.TYPE_INHERITANCE_CLAUSE)
      ?.let { inheritanceClause ->
        withTypeBuilder {
          inheritanceClause.childrenSequence
            .filter(SwiftTokenTypes.SUPER_TYPES)
            .map { buildType(it) }
            .flatMap { result -> extractClassTypes(result) }
            .toList()
        }
      }
      .orEmpty()

  /**
   * Any type that is neither a class type nor a protocol composition contributes nothing to the
   * supertype list.
   */
  private fun extractClassTypes(type: SwiftType): Sequence<SwiftClassType> = when (type) {
    is SwiftClassType -> sequenceOf(type)
    is SwiftProtocolCompositionType -> type.protocols.asSequence()
    else -> sequenceOf()
  }


  /**
   * The right side is the TYPE_ELEMENTS child of the TYPE_ASSIGNMENT child. Either lookup can
   * fail, which leaves type null.
   */
  private fun processTypeAliasRightSide(
    declaration: T,
    typeAlias: SwiftTypeAliasSymbolImpl,
    nameElement: T
  ) {
    assertType(declaration, SwiftParserTypes.TYPE_ALIAS_DECLARATION)
    val type = getChildByType(declaration, SwiftParserTypes.TYPE_ASSIGNMENT)
      ?.let { getChildByType(it, SwiftTokenTypes.TYPE_ELEMENTS) }

    // Outside library files, a missing right side still goes through buildType with null.
    typeAlias.alias = when {
      // in library files a type alias without a right side is treated as a builtin protocol
      type == null && isLibraryFile -> buildSyntheticBuiltinProtocolType(declaration, nameElement)
      else -> withTypeBuilder { buildType(type) }
    }
  }

  /**
   * The synthetic protocol gets no supertypes and empty generics. It is passed to process as a
   * symbol of its own before being wrapped as the alias target, so it is reported ahead of the
   * alias itself.
   */
  private fun buildSyntheticBuiltinProtocolType(
    declaration: T,
    nameElement: T
  ): SwiftBuiltinClassTypeImpl {
    val protocol = SwiftBuiltinProtocolImpl(propsNoContext(declaration, nameElement))
    protocol.superClasses = emptyList()
    protocol.generics = SwiftGenericParametersInfo.EMPTY
    process(protocol)
    return SwiftBuiltinClassTypeImpl(protocol)
  }

  /**
   * Builds props directly from the name node's unescaped text and offset. It passes null where
   * processDeinitializer passes memberContext.
   */
  private fun propsNoContext(declaration: T, nameElement: T): SymbolProps {
    return SymbolProps(projectFile, nameElement.unescapedNodeText(), nameElement.offset(),
                       declaration.collectAttributes(), null)
  }


  /**
   * Only reached for children of a protocol declaration. The default type comes from an optional
   * `= Type` assignment, and the inheritance clause becomes superProtocols rather than
   * superClasses.
   */
  private fun processAssociatedTypeDeclaration(declaration: T) {
    assertType(declaration, SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION)
    val nameElement = getChildByType(declaration, SwiftParserTypes.IDENTIFIER) ?: return

    val type = getChildByType(declaration, SwiftParserTypes.TYPE_ASSIGNMENT)
      ?.let { getChildByType(it, SwiftTokenTypes.TYPE_ELEMENTS) }

    val defaultValue = withTypeBuilder { buildType(type) }
    val associatedTypeSymbol = SwiftAssociatedTypeSymbolImpl(declaration.props(nameElement), defaultValue)
    associatedTypeSymbol.superProtocols = getSuperTypes(declaration)

    withMemberContextAndEmptyBuilder(associatedTypeSymbol)
      .withTopLevelDeclarationSymbolBuilder {
        associatedTypeSymbol.generics = buildGenericClause(declaration)
      }
    process(associatedTypeSymbol)

  }

  /**
   * Used for symbols that have no members of their own. The collector discards whatever nested
   * processing hands it.
   */
  private fun withMemberContextAndEmptyBuilder(memberContext: SwiftMemberSymbol) =
    withMemberContext(memberContext).withBuilder {}

  /**
   * Deinitializers always get the fixed name "deinit", empty attributes and the offset of the
   * DEINIT token. The member context is that of the current state, which is the enclosing type
   * when reached from processClassMembers.
   */
  private fun processDeinitializer(declaration: T) {
    assertType(declaration, SwiftParserTypes.DEINITIALIZER_DECLARATION)
    val nameElement = getChildByType(declaration, SwiftParserTypes.DEINIT) ?: return

    val props = SymbolProps(
      projectFile, "deinit", nameElement.offset(),
      SwiftAttributesInfo.EMPTY,
      memberContext
    )

    process(SwiftDeinitializerSymbolImpl(props))
  }

  /**
   * The initializer's function type and generics are built with the initializer itself as the
   * member context, so its parameter types are resolved in that context.
   */
  private fun processInitializer(declaration: T) {
    assertType(declaration, SwiftParserTypes.INITIALIZER_DECLARATION)
    val nameElement = getChildByType(declaration, SwiftParserTypes.INIT) ?: return

    val props = props(declaration.collectAttributes(), nameElement)
    val initializerSymbol = SwiftInitializerSymbolImpl(props)

    withMemberContextAndEmptyBuilder(initializerSymbol)
      .withTopLevelDeclarationSymbolBuilder {
        val parameterClause = getChildByType(declaration, SwiftParserTypes.PARAMETER_CLAUSE)
        initializerSymbol.declaredType = withTypeBuilder {
          buildFunctionTypeForFunctionDeclaration(declaration, parameterClause)
        }
        initializerSymbol.generics = buildGenericClause(declaration)
      }
    process(initializerSymbol)
  }

  /**
   * containingType is the node whose children are being walked. The third modifier flag is true
   * only when that node is a protocol declaration.
   */
  private fun processSubscriptDeclaration(declaration: T, containingType: T) {
    assertType(declaration, SwiftParserTypes.SUBSCRIPT_DECLARATION)
    val nameElement = getChildByType(declaration, SwiftParserTypes.SUBSCRIPT) ?: return

    val modifierInfo = declaration.getModifierInfo(
      false,
      false,
      containingType.type() == SwiftParserTypes.PROTOCOL_DECLARATION
    )
    val props = props(declaration.collectAttributes(), nameElement)

    val subscriptSymbol = SwiftSubscriptSymbolImpl(props, modifierInfo)

    subscriptSymbol.setupTypeAndGenerics(declaration)
    process(subscriptSymbol)
  }


  /**
   * The name node is any child in IDENTIFIERS. An OPERATOR_SIGN name overrides the kind passed in
   * by the caller.
   */
  private fun processFunctionDeclaration(functionDeclaration: T, declarationKind: SwiftDeclarationKind) {

    assertType(functionDeclaration, SwiftParserTypes.FUNCTION_DECLARATION)
    val nameElement = getChildByType(functionDeclaration, SwiftTokenTypes.IDENTIFIERS) ?: return

    val attributes = functionDeclaration.collectAttributes()

    val declarationKind =
      if (nameElement.type() == SwiftParserTypes.OPERATOR_SIGN)
        // Postfix is checked before prefix, so a declaration carrying both attributes becomes
        // postfixOperatorFunction. An operator with neither attribute is treated as infix.
        when {
          attributes.contains(SwiftDeclarationSpecifiers.POSTFIX) -> postfixOperatorFunction
          attributes.contains(SwiftDeclarationSpecifiers.PREFIX) -> prefixOperatorFunction
          else -> infixOperatorFunction
        }
      else
        declarationKind

    val props = props(attributes, nameElement)
    // scope is passed even for methods. The function's type and generics are filled in before the
    // symbol is processed.
    val callableSymbol = SwiftFunctionSymbolImpl(props, declarationKind, scope)
    callableSymbol.setupTypeAndGenerics(functionDeclaration)
    process(callableSymbol)

  }

  /**
   * Shared by functions and subscripts, the two node types the assertion allows. The parameter
   * clause may be null and is passed to the type builder as is.
   */
  private fun SwiftCallableSymbolImpl.setupTypeAndGenerics(functionDeclaration: T) {
    assertType(functionDeclaration, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.FUNCTION_DECLARATION)
    val parameterClause = getChildByType(functionDeclaration, SwiftParserTypes.PARAMETER_CLAUSE)
    withMemberContextAndEmptyBuilder(this).withTopLevelDeclarationSymbolBuilder {
      declaredType = withTypeBuilder { buildFunctionTypeForFunctionDeclaration(functionDeclaration, parameterClause) }
      generics = buildGenericClause(functionDeclaration)
    }
  }


  /**
   * A new GenericParameterBuilder is created over the current state on each call. It reads the
   * generic clause from the given declaration node.
   */
  private fun buildGenericClause(declaration: T): SwiftGenericParametersInfo {
    return GenericParameterBuilder(state, declaration).buildGenerics()
  }

  /**
   * Walks only the direct children of the node. Associated types are kept only when that node is a
   * protocol, and enum cases only when it is an enum. Nested type declarations recurse through the
   * same handlers as top-level ones.
   */
  private fun processClassMembers(declaration: T) {
    for (child in declaration.children) {
      when (child.type()) {
        SwiftParserTypes.FUNCTION_DECLARATION -> processFunctionDeclaration(child, method)

        SwiftParserTypes.INITIALIZER_DECLARATION -> processInitializer(child)

        SwiftParserTypes.SUBSCRIPT_DECLARATION -> processSubscriptDeclaration(child, declaration)

        // A LET child makes the property constant; without one it is treated as variable. Either
        // way its kind is property.
        SwiftParserTypes.VARIABLE_DECLARATION -> {
          assertType(child, SwiftParserTypes.VARIABLE_DECLARATION)
          child.collectAttributes().let { attributesInfo ->
            val isConstant = getChildByType(child, SwiftParserTypes.LET) != null

            VariableScope(state, attributesInfo, property, isConstant)
              .processVariableDeclaration(child)
          }
        }

        SwiftParserTypes.TYPE_ALIAS_DECLARATION -> processTypeAliasDeclaration(child)

        SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION -> {
          if (declaration.type() == SwiftParserTypes.PROTOCOL_DECLARATION) {
            processAssociatedTypeDeclaration(child)
          }
        }
        SwiftParserTypes.CLASS_DECLARATION -> processClassDeclaration(child)
        SwiftParserTypes.ACTOR_DECLARATION -> processActorDeclaration(child)
        SwiftParserTypes.PROTOCOL_DECLARATION -> processProtocolDeclaration(child)
        SwiftParserTypes.STRUCT_DECLARATION -> processStructDeclaration(child)
        SwiftParserTypes.ENUM_DECLARATION -> processEnumDeclaration(child)

        SwiftParserTypes.ENUM_CASE_CLAUSE -> {
          if (declaration.type() == SwiftParserTypes.ENUM_DECLARATION) {
            EnumCaseClauseScope(state).processEnumCaseClause(child)
          }
        }
        SwiftParserTypes.DEINITIALIZER_DECLARATION -> processDeinitializer(child)
        // Members inside #if blocks are walked by calling processClassMembers on the nodes
        // DirectiveParser passes to the lambda.
        SwiftParserTypes.IF_DIRECTIVE -> DirectiveParser(state).processIfDirective(child) { processClassMembers(this) }
        else -> Unit

      }
    }
  }

  /**
   * The builder is itself the state it was created from. This view is passed to helper scopes such
   * as VariableScope and GenericParameterBuilder.
   */
  private val state: SwiftSymbolBuilderState<T>
    get() = this

  companion object {

    /**
     * Each call creates a new builder over the receiver state and runs the block on it. When
     * chained after withContainingClass or withMemberContext, the scope, member context and
     * collector seen inside the block are those of the derived state.
     */
    internal inline fun <T, R> SwiftSymbolBuilderState<T>.withTopLevelDeclarationSymbolBuilder(block: SwiftTopLevelDeclarationSymbolBuilder<T>.() -> R): R =
      SwiftTopLevelDeclarationSymbolBuilder(this).block()
  }

}
