/*
 * Builds Swift declarations from an unresolved usage and turns them into live templates the user
 * can edit. For members, findAnchorAtContext picks the element to place the declaration by.
 * prepareFunctionParameters writes one parameter per call argument and returns name suggestions,
 * which buildFunctionParameters later reads by the same index. fixAttributes derives the override,
 * required, access and static specifiers. For types, registerCreateTypeFixes offers one fix per
 * candidate target, limited by getAllowedTypeKindsForReference, and positionCaretAndStartTemplate
 * formats the new type, starts a template over its keyword, generic parameters and supertype, then
 * may chain into an initializer fix.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveState
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.DummyHolder
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.inplace.MyLookupExpression
import com.intellij.util.IncorrectOperationException
import com.intellij.util.ObjectUtils
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.getTypeDeclarationKeyword
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.lang.generate.prepareParameterText
import com.jetbrains.swift.lang.generate.suggestParameterNames
import com.jetbrains.swift.lang.generate.SwiftParameterName
import com.jetbrains.swift.psi.SwiftActorDeclaration
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftTypedElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.minus
import com.jetbrains.swift.psi.plus
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import java.util.EnumSet
import java.util.HashSet
import java.util.LinkedHashSet

import org.jetbrains.annotations.Contract
import com.jetbrains.swift.codeinsight.formatElementIncludingSurroundingWhitespace
import com.jetbrains.swift.codeinsight.getStaticnessSpecifier
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.checkInternalAccessibleFrom
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.codeinsight.resolve.isInStaticContext
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers
import com.jetbrains.swift.codeinsight.skipDocComment
import com.jetbrains.swift.refactoring.suggestNames

internal object SwiftCreateFromUsageUtils {
  /**
   * Name of the template variable that buildClassTemplate puts on the type keyword, so the user
   * can pick class, struct or another allowed kind from a lookup.
   */
  const val TEMPLATE_TYPE_KIND_VAR_NAME: String = "TYPE_KIND_NAME"

  /**
   * Picks the anchor element for a new declaration in one of three target kinds. If the target is
   * the reference's own file, it is the top-level statement that contains the reference. If the
   * target is the reference's control-flow owner, SwiftRefactoringUtil.findAnchor decides. If the
   * target is a type declaration, findAnchor searches its members. Any other target, or a type
   * declaration with no symbol, yields null.
   */
  fun findAnchorAtContext(element: SwiftReferenceElement<*>, targetContext: SwiftPsiElement, declarationKind: SwiftDeclarationKind): PsiElement? {
    // strict = false, so the reference itself counts if it is a SwiftControlFlowOwner.
    val elementFlowOwner = PsiTreeUtil.getContextOfType(element, SwiftControlFlowOwner::class.java, false)

    val anchor: PsiElement? = when {
      // isContextAncestor with strict = false walks the context chain, so the first top-level
      // statement whose subtree holds the reference is chosen; if no statement holds it the anchor
      // is null.
      targetContext == element.containingFile -> SwiftPsiUtil.statementSequence(targetContext as SwiftFile)
        .filter { PsiTreeUtil.isContextAncestor(it, element, false) }.firstOrNull()
      targetContext == elementFlowOwner ->
        SwiftRefactoringUtil.findAnchor(arrayOf<PsiElement>(element))
      // A type declaration whose swiftSymbol is null gives a null anchor without searching its
      // members.
      targetContext is SwiftTypeDeclaration -> targetContext.swiftSymbol?.let {
        findAnchor(targetContext, element, declarationKind)
      }
      else -> null
    }

    return skipDocComment(anchor)
  }

  /**
   * Sets the created member's specifiers in a fixed order. Override or required specifiers from
   * getOverrideSpecifiers replace the existing set first, and only for a callable built from a
   * call expression. Then the current set is copied and the access and static modifiers are added
   * to the copy, so the override specifiers set a moment earlier are kept. Declarations that are
   * not members return before anything is changed.
   */
  fun fixAttributes(declaration: SwiftAttributesHolder, reference: SwiftReferenceElement<*>) {
    val attributes = declaration.attributes
    if (declaration !is SwiftMemberDeclaration) return

    if (declaration is SwiftCallableDeclaration<*> && reference is SwiftCallExpression) {
      val overrideSpecifiers = getOverrideSpecifiers(reference, declaration)
      if (!overrideSpecifiers.isEmpty()) {
        attributes.setDeclarationSpecifiers(overrideSpecifiers)
      }
    }

    // Working on a clone means the attributes only change through the single
    // setDeclarationSpecifiers call below.
    val specifiers = attributes.declarationSpecifiers.clone()
    // getAccessModifier gives null for member kinds other than type, variable and callable
    // declarations, and the !! then throws, so this method needs one of those three kinds.
    specifiers.addAll(getAccessModifier(declaration, reference)!!)

    val staticModifier = getStaticModifier(declaration, reference)
    if (staticModifier != null) {
      specifiers.add(staticModifier)
    }

    attributes.setDeclarationSpecifiers(specifiers)
  }

  /**
   * Returns the element's context. When that context is a DummyHolder, which is where
   * factory-created PSI sits before insertion, it steps one more level to the holder's own
   * context. This lets the static and local-scope checks see the surrounding declaration instead
   * of the holder.
   */
  private fun getDummyContext(element: PsiElement): PsiElement? {
    val context = element.context
    return if (context is DummyHolder) context.context else context
  }

  /**
   * Static is needed when SwiftPsiImplUtil.hasClassQualifier holds for the reference, or when the
   * reference sits in a static context of the very type the member goes into. For example, an
   * unqualified call inside a static method of the target type gives true. The same call aimed at
   * another type gives false.
   */
  internal fun isStaticNeeded(containingClass: SwiftTypeDeclaration, reference: SwiftReferenceElement<*>): Boolean {
    return SwiftPsiImplUtil.hasClassQualifier(reference) ||
           reference.isInStaticContext() && containingClass == SwiftPsiUtil.getSurroundingTypeDeclaration(reference)
  }

  private fun getStaticModifier(declaration: SwiftMemberDeclaration, reference: SwiftReferenceElement<*>): SwiftDeclarationSpecifiers? {
    // Only members whose (dummy-adjusted) context is a type declaration can become static;
    // top-level and local declarations get no modifier.
    val containingClass = getDummyContext(declaration) as? SwiftTypeDeclaration ?: return null
    if (!isStaticNeeded(containingClass, reference)) return null
    // Functions and subscripts supply their own kind and variables count as properties; any other
    // member kind returns null here.
    val declarationKind = when (declaration) {
      is SwiftFunctionDeclaration -> declaration.declarationKind
      is SwiftSubscriptDeclaration -> declaration.declarationKind
      is SwiftVariableDeclaration -> SwiftDeclarationKind.property
      else -> return null
    }
    // A variable counts as stored when its single pattern initializer has no modifierBlock. With
    // zero or several initializers, singleOrNull() is null, the comparison with null is true, and
    // the variable is treated as stored as well.
    val isStored = declaration is SwiftVariableDeclaration && declaration.patternInitializerList.singleOrNull()?.modifierBlock == null
    // The static keyword is chosen by getStaticnessSpecifier from the member kind, the containing
    // type's kind and whether the member is stored.
    return getStaticnessSpecifier(declarationKind, containingClass.declarationKind, true, isStored)
  }

  /**
   * Declarations in a local scope get an empty set, meaning no access keyword. Type, variable and
   * callable members elsewhere get the level worked out by TypeAccessAttributesVisitor. Other
   * member kinds get null.
   */
  private fun getAccessModifier(declaration: SwiftMemberDeclaration, reference: SwiftReferenceElement<*>): EnumSet<SwiftDeclarationSpecifiers>? =
    when {
      declaration is SwiftTypeDeclaration || declaration is SwiftVariableDeclaration || declaration is SwiftCallableDeclaration<*> ->
        if (hasLocalScope(declaration)) {
          EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
        }
        else {
          TypeAccessAttributesVisitor(declaration, reference).accessModifiers
        }
      else -> null
    }

  /**
   * Turns the declared result type into a template segment prefilled with its current text, so the
   * user can edit it. Nothing happens when no type is written.
   */
  @Throws(IncorrectOperationException::class)
  fun buildFunctionResult(builder: TemplateBuilderImpl, functionResult: SwiftFunctionResult) {
    functionResult.typeElement?.let { builder.replaceElement(it, TextExpression(it.text)) }
  }

  //<editor-fold desc="Function parameters fix">
  @Throws(IncorrectOperationException::class)
  fun prepareFunctionParameters(function: SwiftCallableDeclaration<out SwiftCallableSymbol>,
                                callExpression: SwiftCallExpression,
                                containingClass: SwiftTypeSymbol?): List<List<String>> {
    // A parameter clause and at least one argument or a trailing closure are needed; otherwise
    // nothing is added and an empty list comes back.
    val arguments = callExpression.argumentList?.argumentList ?: emptyList()
    val parameterClause = function.parameterClause
    val tailClosure = callExpression.tailClosure
    val declarationKind = function.declarationKind
    if (parameterClause == null || arguments.isEmpty() && tailClosure == null) {
      return emptyList()
    }
    // externalNames holds each argument's label, or null when unlabeled. suggestedNames holds each
    // argument's name candidates taken from its expression. Both lists have one entry per
    // argument.
    val externalNames = arguments.mapTo(ArrayList(), SwiftArgumentListItem::getName)
    val suggestedNames = arguments.mapTo(ArrayList()) { suggestNames(it.expression) }

    // The trailing closure is treated as one more, unlabeled argument at index arguments.size. For
    // foo(x: a, b) { } the labels become [x, null, null].
    if (tailClosure != null) {
      externalNames.add(null)
      suggestedNames.add(suggestNames(tailClosure))
    }

    // suggestParameterNames receives the containing type's kind, the labels and a lookup of the
    // suggestions by index, and it returns one SwiftParameterName per argument in the same order.
    val names = suggestParameterNames(containingClass?.declarationKind, externalNames) { index -> suggestedNames[index] }
    // An argument whose expression is null gets no parameter, but its index i is still used for
    // names and as argNum.
    arguments.forEachIndexed { i, item ->
      item.expression?.let { addParameter(parameterClause, it, i, names[i], declarationKind, containingClass) }
    }
    if (tailClosure != null) {
      addParameter(parameterClause, tailClosure, arguments.size, names[arguments.size], declarationKind, containingClass)
    }
    // The per-argument suggestion lists are returned, not the chosen names;
    // buildFunctionParameters reads them by parameter index.
    return suggestedNames
  }

  @Throws(IncorrectOperationException::class)
  fun buildFunctionParameters(builder: TemplateBuilderImpl,
                              callable: SwiftCallableDeclaration<out SwiftCallableSymbol>,
                              suggestedNames: List<List<String>>) {
    // An invalid callable or one without a parameter clause is left untouched.
    if (!callable.isValid) return
    var updatedCallable = callable
    val parameterClause = updatedCallable.parameterClause ?: return
    val parameters = parameterClause.parameterList

    // buildParameter returns the callable it was given, so updatedCallable never changes.
    // suggestedNames needs an entry for every parameter index or this throws
    // IndexOutOfBoundsException.
    parameters.forEachIndexed { i, parameter -> updatedCallable = buildParameter(builder, updatedCallable, parameter, suggestedNames[i]) }

    // A single parameter is not reformatted; with two or more, the whole clause is reformatted
    // after all segments are registered.
    if (parameters.size > 1) {
      CodeStyleManager.getInstance(updatedCallable.project).reformat(parameterClause, true)
    }
  }

  /**
   * Makes each parameter's internal name and type editable. When the name identifier is not the
   * same element as the external label, the name becomes a lookup of the current name followed by
   * the suggestions. For example, name value with suggestions [value, count] gives the ordered set
   * {value, count} and a lookup starting at value. If only one distinct name remains, it becomes
   * plain text. A written type becomes a text segment holding its current text.
   */
  private fun buildParameter(builder: TemplateBuilderImpl,
                             callable: SwiftCallableDeclaration<out SwiftCallableSymbol>,
                             parameter: SwiftParameter,
                             names: List<String>): SwiftCallableDeclaration<out SwiftCallableSymbol> =
    callable.also {
      // The !! requires every parameter to have a name identifier.
      val nameId = parameter.nameIdentifier!!
      val externalNameId = parameter.externalNameIdentifier
      if (nameId !== externalNameId) {
        // LinkedHashSet drops duplicates and keeps insertion order, so the current name stays
        // first and is the lookup's initial value.
        val allNames = (listOfNotNull(parameter.name) + names).toCollection(LinkedHashSet())
        val nameIdExpression =
          if (allNames.size > 1)
            MyLookupExpression(allNames.first(), allNames, null, null, false, null).apply { lookupFocusDegree = LookupFocusDegree.UNFOCUSED }
          else
            TextExpression(parameter.name)

        builder.replaceElement(nameId, nameIdExpression)
      }

      val typeElement = parameter.typeAnnotation?.typeElement

      if (typeElement != null) {
        builder.replaceElement(typeElement, TextExpression(typeElement.text))
      }
    }

  //</editor-fold>
  private fun addParameter(parameterClause: SwiftParameterClause, argExpression: SwiftExpression, argNum: Int,
                           name: SwiftParameterName, symbolKind: SwiftDeclarationKind, containingClass: SwiftTypeSymbol?) {

    // The new parameter is inserted before the clause's last child, so parameters appear in
    // argument order, each one after those already added.
    val parameterNew = createParameter(argExpression, name, containingClass, symbolKind)
    val parameter = parameterClause.addBefore(parameterNew, parameterClause.lastChild) as SwiftParameter

    // For every parameter after the first, a "," leaf is put after the nearest preceding
    // non-whitespace sibling.
    if (argNum > 0) {
      // The comma leaf goes into the AST of the found sibling's parent, directly after that
      // sibling's node. It therefore sits before any whitespace that precedes the new parameter.
      generateSequence(parameter.prevSibling) { it.prevSibling }
        .dropWhile { it.node.elementType === TokenType.WHITE_SPACE }
        .first()
        .let { it.parent.node.addLeaf(SwiftParserTypes.COMMA, ",", it.node.treeNext) }
    }
  }

  /**
   * The parameter text comes from the chosen name, laid out by prepareParameterText for the
   * callable's kind, and from the argument's resolved type rendered by getTypeText.
   */
  private fun createParameter(argExpression: SwiftExpression, name: SwiftParameterName, containingClass: SwiftTypeSymbol?, callableSymbolKind: SwiftDeclarationKind): SwiftParameter {
    val parameterNamesText = prepareParameterText(name, callableSymbolKind)
    val argumentType = argExpression.type.resolveType()
    val factory = SwiftPsiElementFactory.getInstance(argExpression)
    return factory.createParameter(parameterNamesText, getTypeText(argumentType, argExpression, containingClass))

  }

  /**
   * Renders a type for insertion. If the place is inside a type (an extension is unwrapped to its
   * type) and shouldResolveSelf agrees, Self is first substituted by that type's symbol. So a
   * Self-typed argument used inside struct Point is rendered as Point. Otherwise Self is left as
   * written, and TypeTextBuilder renders the type for this place.
   */
  private fun getTypeText(type: SwiftType, place: PsiElement, targetTypeSymbol: SwiftTypeSymbol?): String {
    val selfSymbol = SwiftTypeUtil.unwrapExtensionSymbol(SwiftResolveUtil.getContainingClass(place))
    val updatedType = if (selfSymbol != null && shouldResolveSelf(place.project, selfSymbol, targetTypeSymbol)) {
      SwiftSubstitutor.EMPTY.withSelves(selfSymbol).substitute(type)
    }
    else {
      type
    }
    return TypeTextBuilder(place).build(updatedType)
  }

  /**
   * Decides whether Self must be replaced when the code is copied into the target. It says yes
   * when there is no target or the target is not a protocol. If the target is a protocol and the
   * source is a protocol with associated types or a Self requirement, it says no, keeping Self.
   * Otherwise it says yes only when checkInheritorOrSelf(target protocol, source type) fails.
   */
  private fun shouldResolveSelf(project: Project, originalTypeSymbol: SwiftTypeSymbol, targetTypeSymbol: SwiftTypeSymbol?): Boolean {
    if (targetTypeSymbol == null) return true
    val containingClass = targetTypeSymbol.swiftType.resolveClassTypeSymbol() as? SwiftProtocolSymbol ?: return true
    if (originalTypeSymbol is SwiftProtocolSymbol) {
      if (originalTypeSymbol.associatedTypes.isNotEmpty() || hasSelfRequirement(originalTypeSymbol)) {
        return false
      }
    }
    val context = SwiftContext.of(targetTypeSymbol, project)
    return !SwiftInheritanceService.getInstance(context).checkInheritorOrSelf(containingClass, originalTypeSymbol)
  }

  @JvmStatic
  fun hasSelfRequirement(symbol: SwiftProtocolSymbol): Boolean {
    val hasSelfRequirement = Ref.create(false)
    symbol.allMembers.processAllValues { symbolResult ->
      val member = symbolResult.symbol
      if (member is SwiftSubscriptSymbol && member.isSynthetic) return@processAllValues true
      when (member) {
        is SwiftCallableSymbol -> {
          val fType = member.swiftDeclaredType
          // The Ref is overwritten for each member. The lambda returns false as soon as it holds
          // true, which under the Processor convention ends the walk, so a later member cannot
          // reset it to false.
          hasSelfRequirement.set(hasSelfTypeRequirement(fType, true))
        }
        is SwiftVariableSymbol -> {
          hasSelfRequirement.set(hasSelfTypeRequirement(member.swiftType, false))
        }
      }

      !hasSelfRequirement.get()
    }
    return hasSelfRequirement.get()
  }

  private fun hasSelfTypeRequirement(type: SwiftType, checkVariance: Boolean): Boolean =
    type.accept(SwiftSelfTypeRequirementVisitor(checkVariance))

  /**
   * Returns the preferred project extension of the type, or null when none exists. Extensions are
   * gathered by the type's name through the global symbols cache, and the least one under
   * SwiftTemplateUtils.doCompareStatic is chosen.
   */
  fun getExtensionFromProject(symbol: SwiftTypeSymbol, context: SwiftContext): SwiftExtensionSymbol? {
    val project = context.project
    val ourExtensions = ArrayList<SwiftExtensionSymbol>()
    // only the project's own extensions can take a new member (the global symbols hold the libraries' too)
    val collector = ProjectExtensionCollector(project, ourExtensions)
    SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, collector::invoke, symbol.name)

    return ourExtensions.minWithOrNull { s1, s2 -> SwiftTemplateUtils.doCompareStatic(s1, s2, context) }
  }

  /**
   * Picks the first direct child member of the target type that matches a predicate chosen by the
   * kind. A property stops at the first member that is not a variable, or at a variable that
   * contains the reference. An initializer stops at the first non-variable member. Methods and all
   * other kinds stop at the member that contains the reference. With no match, the type's last
   * child is used. Example: in class { var a; func f() { use(x) } }, a new property x anchors at
   * f.
   */
  private fun findAnchor(targetClass: SwiftTypeDeclaration, refElement: SwiftReferenceElement<*>, kind: SwiftDeclarationKind): PsiElement? {
    val memberPredicate: (SwiftMemberDeclaration) -> Boolean = when {
      kind === SwiftDeclarationKind.property   -> { member ->
        member !is SwiftVariableDeclaration || PsiTreeUtil.isContextAncestor(member, refElement, false)
      }
      kind === SwiftDeclarationKind.initializer -> { member -> member !is SwiftVariableDeclaration }
      // This branch and the else branch apply the same predicate.
      kind === SwiftDeclarationKind.method && targetClass === PsiTreeUtil.getContextOfType(refElement, SwiftTypeDeclaration::class.java, true) -> { member ->
        PsiTreeUtil.isContextAncestor(member, refElement, false)
      }
      else -> { member -> PsiTreeUtil.isContextAncestor(member, refElement, false) }
    }
    return targetClass.children.filterIsInstance<SwiftMemberDeclaration>().firstOrNull(memberPredicate)
           ?: targetClass.lastChild
  }

  /**
   * Renders the body from the code template "Swift Implemented Method Body.swift", filling
   * RETURN_TYPE, DEFAULT_RETURN_VALUE (empty when there is none) and SIGNATURE. Any Throwable
   * while rendering is logged and gives an empty body.
   */
  private fun generateFunctionBodyText(function: SwiftFunctionDeclaration, returnType: SwiftType): String {
    val templateName = "Swift Implemented Method Body.swift"
    val fileTemplateManager = FileTemplateManager.getInstance(function.project)
    val bodyTemplate = fileTemplateManager.getCodeTemplate(templateName)
    val context = SwiftContext.of(function)
    val containingFile = function.containingFile

    val templateProperties = SwiftTemplateUtils.createDefaultProperties(fileTemplateManager, containingFile)
    templateProperties["RETURN_TYPE"] = SwiftTemplateUtils.getTemplateReturnType(returnType, function)
    templateProperties["DEFAULT_RETURN_VALUE"] = SwiftTemplateUtils.getDefaultReturnValue(returnType, context) ?: ""
    // The !! requires the function to have a signature.
    templateProperties["SIGNATURE"] = function.signature!!

    return try {
      bodyTemplate.getText(templateProperties)
    }
    catch (e: Throwable) {
        OCLog.LOG.error("Unable to load template for file template '${fileTemplateManager.internalTemplateToSubject(templateName)}'!", e)
        ""
      }
  }

  @Throws(IncorrectOperationException::class)
  fun getBodyText(function: SwiftFunctionDeclaration): String {
    // A function with no written result type is treated as returning Void.
    val returnType = function.functionResult?.typeElement?.type ?: SwiftType.VOID
    return generateFunctionBodyText(function, returnType)
  }

  /**
   * True when the element is the qualifier of the reference expression that is its context, such
   * as a in a.b.
   */
  fun isCompoundIdentifierStart(element: SwiftQualifiedReferenceElement<*, *>): Boolean {
    val context = element.context
    return context is SwiftReferenceExpression && context.qualifier === element
  }

  @Contract("null -> false")
  private fun hasLocalScope(context: PsiElement?): Boolean {
    if (context == null) return false

    val parentContext = getDummyContext(context)

    return parentContext !is SwiftFile && parentContext !is SwiftTypeDeclaration
  }

  /**
   * Replaces everything between the block's first and last character with the template body. For a
   * block "{}" spanning 100 to 102, the delete covers 101 to 101, which is empty, and the text is
   * inserted at 101. The document is then committed so the PSI reflects the new text before the
   * block is reformatted.
   */
  fun insertBodyText(function: SwiftFunctionDeclaration, document: Document) {
    val oldBlock = function.codeBlock ?: return
    val project = function.project
    val oldBodyRange = oldBlock.textRange
    document.deleteString(oldBodyRange.startOffset + 1, oldBodyRange.endOffset - 1)
    document.insertString(oldBodyRange.startOffset + 1, getBodyText(function))

    PsiDocumentManager.getInstance(project).commitDocument(document)
    CodeStyleManager.getInstance(project).reformat(oldBlock)
  }

  /**
   * Sets where the caret lands when the template ends. With no code block, only the last child's
   * next sibling is checked before returning.
   */
  fun setEndVariable(builder: TemplateBuilderImpl, initializer: SwiftInitializerDeclaration) {
    val block = initializer.codeBlock ?: run {
      initializer.lastChild?.let { if (it.nextSibling != null) builder.setEndVariableAfter(it) }
      return
    }

    val containingClass = initializer.containingClass
    // Only a type with an inheritance clause looks for a call among the block's direct children;
    // the first such call is taken.
    val superCall = if (containingClass?.typeInheritanceClause != null)
        generateSequence(block.firstChild) { it.nextSibling }.filterIsInstance<SwiftCallExpression>().firstOrNull()
      else
        null

    // With a call, the end goes after the first child of its argument list, for example inside
    // super.init(. Otherwise, or when the call has no argument list, it goes after the block's
    // first child.
    builder.setEndVariableAfter((superCall?.argumentList ?: block).firstChild)
  }

  /**
   * Derives override and required from the callable's super methods. Three flags are kept: some
   * super method belongs to a protocol, some is marked required, and some non-private one lies
   * outside a protocol. The walk ends at the first super method that sets any flag, so the flags
   * reflect only that method and those before it.
   */
  private fun getOverrideSpecifiers(call: SwiftCallExpression, callable: SwiftCallableDeclaration<*>): EnumSet<SwiftDeclarationSpecifiers> {
    var overridesInClass = false
    var overridesInProtocol = false
    var isRequiredInSuper = false
    SwiftHierarchySearch.getSuperMethods(callable).forEach(Processor { superMethod: SwiftCallableSymbol ->
      val isProtocolMember = superMethod.containingTypeSymbol is SwiftProtocolSymbol
      overridesInProtocol = overridesInProtocol || isProtocolMember
      isRequiredInSuper = isRequiredInSuper || superMethod.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED)
      overridesInClass = overridesInClass || !isProtocolMember && !superMethod.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE)
      !overridesInClass && !overridesInProtocol && !isRequiredInSuper
    })

    val result = EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
    val containingClass = callable.containingClass
    // For an initializer in a class, a protocol or required super initializer yields REQUIRED
    // alone, with no OVERRIDE.
    if (callable is SwiftInitializerDeclaration && containingClass is SwiftClassDeclaration) {
      if (overridesInProtocol || isRequiredInSuper) {
        return EnumSet.of(SwiftDeclarationSpecifiers.REQUIRED)
      }
      // The qualifier's type is taken only when the invoked expression is qualified and its
      // qualifier is a typed element; otherwise it is null.
      val callQualifierType = (call.invokedExpression as? SwiftQualifiedReferenceElement<*, *>)?.qualifier?.let { it as? SwiftTypedElement }?.type

      // A metatype qualifier means the call goes through a type value, and Swift allows that for a
      // non-final class only with a required initializer, so REQUIRED is added.
      if (callQualifierType is SwiftMetaType &&
          !containingClass.attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL)) {
        result.add(SwiftDeclarationSpecifiers.REQUIRED)
      }
    }
    // When no class member is overridden, OVERRIDE is still added if a superclass has a
    // parameterless initializer that the new callable directly inherits from. For example, a new
    // init() in B, where B: A and A has init(), gets override.
    if (overridesInClass) {
      result.add(SwiftDeclarationSpecifiers.OVERRIDE)
    }
    else {
      val defaultInitInParent = findInheritedDefaultInitializer(callable)
      if (defaultInitInParent != null) {
        // Without a callable symbol, the specifiers found so far are returned without the
        // inheritance check.
        val ourInit = callable.swiftSymbol as? SwiftCallableSymbol ?: return result
        val context = SwiftContext.of(call)
        if (SwiftInheritanceService.getInstance(context).checkDirectInheriting(defaultInitInParent, ourInit)) {
          result.add(SwiftDeclarationSpecifiers.OVERRIDE)
        }
      }
    }
    return result
  }

  private fun findInheritedDefaultInitializer(callable: SwiftCallableDeclaration<*>): SwiftInitializerSymbol? {
    val containingClass = callable.containingClass ?: return null
    val swiftSymbol = containingClass.swiftSymbol ?: return null
    return getInheritedDefaultInitializer(swiftSymbol, callable)
  }

  /**
   * Searches the class's super types, skipping protocols and types that don't resolve, for an
   * initializer named init that takes no parameters. Non-class symbols and classes without super
   * types give null. The loop stops at the first super type whose processing returns false, and
   * the result is whatever the collector found, or null.
   */
  private fun getInheritedDefaultInitializer(symbol: SwiftTypeSymbol, context: PsiElement): SwiftInitializerSymbol? {
    if (symbol !is SwiftClassSymbol) return null
    val superTypes = symbol.getSuperTypes(context.project)

    if (superTypes.isEmpty()) return null
    val collector = SingleItemCollector<SwiftSymbol>("init", SwiftPlace.of(context), SwiftDeclarationKind.initializer.asEnumSet()) {
      // The filter runs on the candidate symbol and accepts only initializers whose declared
      // domain has no items.
      this is SwiftInitializerSymbol && swiftDeclaredType.domain.items.isEmpty()
    }
    val initializers = SwiftInitializers.getInstance(context.project)
    for (classType in superTypes) {
      val parentClassSymbol = classType.resolveClassTypeSymbol() ?: continue
      if (parentClassSymbol is SwiftProtocolSymbol) continue

      if (!initializers.processTypeInitializers(parentClassSymbol, ResolveState.initial(), collector, true)) break
    }

    return collector.foundValue as SwiftInitializerSymbol?
  }

  /**
   * Lazily maps each expected type at the reference to its class symbol, dropping those without
   * one.
   */
  fun getExpectedClassSymbols(place: SwiftReferenceElement<*>): Sequence<SwiftTypeSymbol> =
    SwiftExpectedTypeProvider.getExpectedTypes(place, true).asSequence()
      .mapNotNull { it.expectedClassSymbol }

  /**
   * Collects the class and protocol types the new type is expected to conform to. When the
   * reference is the callee of a call, the call's expected types are used instead. So for let x:
   * Base = Foo(), Foo() is asked and Base is found. A protocol composition such as P & Q adds each
   * member separately.
   */
  fun getExpectedSuperClassTypeSymbols(referenceElement: SwiftReferenceElement<*>): List<SwiftClassType> {
    val result = ArrayList<SwiftClassType>()
    val expression = referenceElement.parent as? SwiftCallExpression
    var place: SwiftReferenceElement<*> = referenceElement

    if (expression != null) {
      place = expression
    }
    val typeInfos = SwiftExpectedTypeProvider.getExpectedTypes(place, true)
    for (info in typeInfos) {
      val expectedType = info.type.resolveType()

      if (expectedType is SwiftClassType) {
        addResolvedClass(expectedType, result)
      }
      else if (expectedType is SwiftProtocolCompositionType) {
        for (classType in expectedType.protocols) {
          addResolvedClass(classType, result)
        }
      }
    }

    return result
  }

  /**
   * Keeps only types that resolve to a protocol or class declaration; structs, enums and
   * unresolved types are dropped.
   */
  private fun addResolvedClass(classType: SwiftClassType, result: MutableList<SwiftClassType>) {
    val classSymbol = classType.resolveToSymbol() ?: return

    val kind = classSymbol.declarationKind
    if (kind === SwiftDeclarationKind.protocolDeclaration || kind === SwiftDeclarationKind.classDeclaration) {
      result.add(classType)
    }
  }

  /**
   * With fewer than two candidates nothing is built, since addInheritance already wrote the first
   * one. Otherwise the first inherited type becomes a lookup over all candidates.
   */
  private fun buildInheritanceClause(clazz: SwiftTypeDeclaration, parentClasses: List<SwiftClassType>, builder: TemplateBuilderImpl) {
    if (parentClasses.size < 2) return

    val clause = clazz.typeInheritanceClause ?: return
    val typeElement: SwiftTypeElement = clause.typeElementList[0] ?: return
    val inheritanceExpression = SwiftTypeInheritanceLookupExpression(parentClasses)
    builder.replaceElement(typeElement, inheritanceExpression)
  }

  /**
   * Only classes, structs and enums get their generic parameters as template segments, prefilled
   * T, T1, T2…, matching the names addGenericParameterClause writes.
   */
  private fun buildGenericParametersClause(declaration: SwiftTypeDeclaration, builder: TemplateBuilderImpl) {
    val clause = if (declaration is SwiftClassDeclaration || declaration is SwiftStructDeclaration || declaration is SwiftEnumDeclaration)
      declaration.genericParameterClause
    else null
    if (clause == null) return

    clause.genericParameterList.forEachIndexed { i, parameter -> builder.replaceElement(parameter, "T" + (if (i == 0) "" else i)) }
  }

  /**
   * The supertype is added before the generic clause; each step is skipped when there is nothing
   * to add.
   */
  fun addInheritanceAndGenerics(declaration: SwiftTypeDeclaration, expectedParentTypes: List<SwiftClassType>, element: SwiftReferenceElement<*>) {
    addInheritance(declaration, expectedParentTypes, element)
    addGenericParameterClause(declaration, element)
  }

  @JvmStatic
  fun addInheritance(declaration: SwiftTypeDeclaration, expectedParentClassTypes: List<SwiftClassType>, reference: SwiftReferenceElement<*>) {
    // Only the first expected parent is written. getTypeText gets a null target, so Self is
    // substituted whenever the reference is inside a type.
    val type = expectedParentClassTypes.firstOrNull() ?: return

    declaration.addSuperTypeElement(getTypeText(type, reference, null))
  }

  @JvmStatic
  fun addGenericParameterClause(declaration: SwiftTypeDeclaration, reference: SwiftReferenceElement<*>) {
    // Only a qualified reference with generic arguments gets a clause. It has one parameter per
    // argument, named T, T1, T2 and so on. For example, Foo<Int, String> gives <T, T1>, inserted
    // right after the declaration's name.
    if (reference !is SwiftQualifiedReferenceElement<*, *>) return

    val genericClause = reference.genericArgumentClause ?: return
    val size = genericClause.typeElementList.size
    val paramNames = (0 until size).map { "T" + (if (it == 0) "" else it) }

    val clause = SwiftPsiElementFactory.getInstance(reference).createGenericParameterClause(paramNames, reference)

    declaration.addAfter(clause, declaration.nameIdentifier)
  }

  @JvmStatic
  fun positionCaretAndStartTemplate(project: Project, createdDeclaration: SwiftTypeDeclaration, file: PsiFile, typeKinds: List<SwiftDeclarationKind>,
                                    expectedParentClassTypes: List<SwiftClassType>, initializerCall: SwiftCallExpression?) {
    // Following up with an initializer call needs indexes, so that case must not run in dumb mode,
    // and the whole method needs write access.
    assert(!(DumbService.isDumb(project) && initializerCall != null))
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    // The formatted element is used from here on, not the one passed in.
    val formatted = formatElementIncludingSurroundingWhitespace(createdDeclaration) as SwiftTypeDeclaration

    val nameId = formatted.nameIdentifier
    // The caret goes to the name, or to the declaration when it has none. With no editor the
    // method ends, and the initializer fix is not run either.
    val editor = SwiftTemplateUtils.positionCursor(project, file, nameId ?: formatted, nameId != null) ?: return
    // Postponed PSI operations are flushed so that the document can be edited directly below.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)

    val classTemplate = buildClassTemplate(formatted, typeKinds, expectedParentClassTypes)
    if (classTemplate != null) {
      val document = editor.document
      val textRange = formatted.textRange
      // The declaration's text is deleted because the template built from it carries the same text
      // and takes its place when started.
      document.deleteString(textRange.startOffset, textRange.endOffset)
      // The initializer fix is run only after the template ends, finished or broken off. The
      // document is committed first so that the fix sees the final kind and name.
      val listener: TemplateEditingListener? = if (initializerCall != null) {
        object : TemplateEditingAdapter() {
          override fun templateFinished(template: Template, brokenOff: Boolean) {
            PsiDocumentManager.getInstance(project).commitDocument(editor.document)
            invokeInitializerFix(project, editor, file, initializerCall)
          }
        }
      }
      else null
      SwiftTemplateUtils.startTemplate(editor, classTemplate, project, listener, SwiftBundle.message("create.from.usage.create.type.command"))
    }
    else if (initializerCall != null) {
      invokeInitializerFix(project, editor, file, initializerCall)
    }
  }

  /**
   * The keyword always becomes the TEMPLATE_TYPE_KIND_VAR_NAME variable with a lookup of the
   * allowed keywords, but it is a stop only when more than one kind is allowed. The generic and
   * supertype segments are then added. The template ends after the name.
   */
  private fun buildClassTemplate(declaration: SwiftTypeDeclaration, typeKinds: List<SwiftDeclarationKind>, expectedParentTypes: List<SwiftClassType>): Template? {
    val builder = TemplateBuilderImpl(declaration)
    val typeKw = declaration.keyword
    val stopAtKinds = typeKinds.size > 1
    // Each kind maps to its keyword; LinkedHashSet keeps the given order and merges kinds with the
    // same keyword.
    val typeKindNames = typeKinds.mapTo(LinkedHashSet(), ::getTypeDeclarationKeyword)
    builder.replaceElement(typeKw, TEMPLATE_TYPE_KIND_VAR_NAME, MyLookupExpression(typeKw.text, typeKindNames, null, null, false, null), stopAtKinds)
    buildGenericParametersClause(declaration, builder)
    buildInheritanceClause(declaration, expectedParentTypes, builder)

    // If the keyword is the only element and not a stop, nothing is editable and null is returned.
    // Example: kinds [class] with no generics and one parent gives 1 element and no stop.
    if (builder.elementsCount == 1 && !stopAtKinds) return null

    val nameId = declaration.nameIdentifier
    builder.setEndVariableAfter(nameId)
    return builder.buildTemplate()
  }

  /**
   * Looks for the created type at the character before the caret. Whether a fix is needed depends
   * on how the call resolves. An unresolved call goes on, as does one resolving to an initializer
   * whose target is a protocol. Any other valid resolution ends here. CreateSwiftInitializerFix
   * runs only if it reports itself available.
   */
  fun invokeInitializerFix(project: Project, editor: Editor, file: PsiFile, initCall: SwiftCallExpression) {
    val offset = editor.caretModel.offset
    val createdClass = PsiTreeUtil.findElementOfClassAtOffset(file, offset - 1, SwiftTypeDeclaration::class.java, false) ?: return

    val resolveResult = initCall.advancedResolve().asValidSymbolResult()
    if (resolveResult != null) {
      val symbol = resolveResult.symbol
      if (symbol !is SwiftInitializerSymbol || symbol.getTargetClass() !is SwiftProtocolSymbol) {
        return
      }
    }

    val createInitFix = CreateSwiftInitializerFix(initCall, createdClass)
    if (createInitFix.isAvailable(project, editor, file)) {
      createInitFix.invoke(project, editor, file)
    }
  }

  /**
   * Decides which type kinds may be created for the reference, in createTypeOrder's order. If
   * expected parents exist and none resolves to a protocol, only a class can be created.
   */
  fun getAllowedTypeKindsForReference(element: SwiftReferenceElement<*>,
                                      targetScope: PsiElement?,
                                      expectedParentClassTypes: List<SwiftClassType>): List<SwiftDeclarationKind> {
    if (expectedParentClassTypes.isNotEmpty()) {
      if (expectedParentClassTypes.none {
          it.resolveToSymbol()?.declarationKind === SwiftDeclarationKind.protocolDeclaration
        }) {
        // Only a class can inherit from a class
        return listOf(SwiftDeclarationKind.classDeclaration)
      }
    }
    val result = SwiftTemplateUtils.createTypeOrder.toMutableList()
    // Protocols are dropped when the target is a type, when the reference is the callee of a call,
    // or when it carries generic arguments. A Swift protocol can be neither instantiated nor given
    // generic parameters.
    if (targetScope is SwiftTypeDeclaration || element.parent is SwiftCallExpression ||
        element is SwiftQualifiedReferenceElement<*, *> && element.genericArgumentClause != null) {
      result.remove(SwiftDeclarationKind.protocolDeclaration)
    }

    // Only an inheritance clause reached before crossing a type declaration counts, meaning the
    // reference is written in that clause itself.
    val inheritanceClause = PsiTreeUtil.getContextOfType(element, SwiftTypeInheritanceClause::class.java, true, SwiftTypeDeclaration::class.java)
    val allowed = getAllowedTypeKinds(inheritanceClause)

    return result.filter(allowed::contains)
  }

  /**
   * No clause allows every declaration kind except extension. Clauses of protocols, structs and
   * actors allow only protocols. An enum's clause allows every kind except extension. Any other
   * owner allows class or protocol. Example: struct S: Missing allows only a protocol for Missing.
   */
  private fun getAllowedTypeKinds(inheritanceClause: SwiftTypeInheritanceClause?): EnumSet<SwiftDeclarationKind> {
    if (inheritanceClause == null) return SwiftDeclarationKind.DECLARATION_TYPES.minus(SwiftDeclarationKind.extensionDeclaration)
    val context = inheritanceClause.context
    return when {
      context is SwiftProtocolDeclaration || context is SwiftStructDeclaration || context is SwiftActorDeclaration -> SwiftDeclarationKind.protocolDeclaration.asEnumSet()
      context is SwiftEnumDeclaration -> SwiftDeclarationKind.DECLARATION_TYPES.minus(SwiftDeclarationKind.extensionDeclaration)
      else -> SwiftDeclarationKind.classDeclaration.asEnumSet().plus(SwiftDeclarationKind.protocolDeclaration)
    }
  }

  /**
   * Registers one fix per candidate target on the same range and returns the builder unchanged
   * when no kind is allowed. The first allowed kind is the default for finding candidates. A
   * target is wrapped in PriorityFix when it is the reference's own file or when
   * shouldCreateNewFile holds for it.
   */
  fun registerCreateTypeFixes(builder: AnnotationBuilder, typeRef: SwiftQualifiedReferenceElement<*, *>, range: TextRange, name: String): AnnotationBuilder {
    val allowedKinds = getAllowedTypeKindsForReference(typeRef, null, getExpectedSuperClassTypeSymbols(typeRef))
    if (allowedKinds.isEmpty()) return builder

    val fixWithCandidates = CreateSwiftTypeFromUsage(typeRef, name, allowedKinds[0])

    var updatedBuilder = builder
    for (target in fixWithCandidates.candidates) {
      val fix: CreateSwiftTypeFromUsageFix =
        if (target !== typeRef.containingFile && !fixWithCandidates.shouldCreateNewFile(target))
          CreateSwiftTypeFromUsageFix(typeRef, name, target)
      else
          PriorityFix(typeRef, name, target)

      updatedBuilder = updatedBuilder.newFix(fix).range(range).registerFix()
    }
    return updatedBuilder
  }

  /**
   * Same behaviour as CreateSwiftTypeFromUsageFix, marked HighPriorityAction so the IDE lists it
   * above normal-priority fixes.
   */
  private class PriorityFix(referenceElement: SwiftReferenceElement<*>,
                            name: String,
                            target: PsiElement) : CreateSwiftTypeFromUsageFix(referenceElement, name, target), HighPriorityAction

  /**
   * Returns true when Self appears where the visitor's variance doesn't permit it. In covariant
   * positions Self is fine. Results keep the variance and parameters invert it. Optionals, tuples,
   * metatypes and compositions keep it, while other generic arguments, variadic elements and inout
   * become invariant. Example: func copy() -> Self gives false, while func isEqual(_ o: Self) ->
   * Bool gives true through the inverted domain.
   */
  private class SwiftSelfTypeRequirementVisitor private constructor(private val myVariance: SwiftCovariance) : SwiftTypeVisitor<Boolean>() {

    /**
     * checkVariance true starts covariant, so a result may return Self; false starts invariant, so
     * any Self counts.
     */
    constructor(checkVariance: Boolean) : this(if (checkVariance) SwiftCovariance.covariant else SwiftCovariance.invariant)

    override fun visitClassType(type: SwiftClassType): Boolean {
      val resolved = type.resolveType()

      // A type that resolves to Self is judged as Self; other class types are judged only by their
      // generic arguments.
      if (resolved is SwiftSelfType) return visitSelfType(resolved)

      val genericClassTypeVisitor = if (resolved is SwiftOptionalType) this else SwiftSelfTypeRequirementVisitor(SwiftCovariance.invariant)

      return type.genericArguments.any { swiftType: SwiftType -> swiftType.accept(genericClassTypeVisitor) }
    }

    override fun visitFunctionType(type: SwiftFunctionType): Boolean {
      if (type.image.accept(this)) {
        return true
      }
      val domain = type.domain
      val covariance = myVariance.invert()
      return visitSequencedType(domain, SwiftSelfTypeRequirementVisitor(covariance))
    }

    /**
     * Types with no specific override never count as a Self requirement.
     */
    override fun visitType(type: SwiftType) = false

    override fun visitProtocolCompositionType(type: SwiftProtocolCompositionType): Boolean = type.protocols.any { classType: SwiftClassType ->
      classType.accept(
        this)
    }

    override fun visitEllipsisType(type: SwiftEllipsisType): Boolean = type.component.accept(SwiftSelfTypeRequirementVisitor(SwiftCovariance.invariant))

    override fun visitMetaType(type: SwiftMetaType): Boolean = type.component.accept(this)

    override fun visitTupleType(type: SwiftTupleType): Boolean = visitSequencedType(type, this)

    override fun visitVoidType(type: SwiftVoidType) = false

    /**
     * The secondary constructor with false means the component is checked invariantly.
     */
    override fun visitInoutIsolatedType(type: SwiftInoutIsolatedType) = type.component.accept(SwiftSelfTypeRequirementVisitor(false))

    override fun visitSelfType(type: SwiftSelfType) = myVariance != SwiftCovariance.covariant

    private fun visitSequencedType(type: SwiftSequencedType<*>, visitor: SwiftTypeVisitor<Boolean>) =
      type.items.any { item -> item.swiftType.accept(visitor) }
  }

  /**
   * Works out the access level for a new member from the types it mentions and from where it is
   * used. Visiting the declaration adds bounds. Types it uses add upper bounds, while the
   * reference's surroundings, required initializers and other modules add lower bounds.
   * minimumAccessLevel folds these over a starting default.
   */
  class TypeAccessAttributesVisitor(private val myDeclaration: SwiftMemberDeclaration, private val myReference: SwiftReferenceElement<*>) : SwiftVisitor() {
    /**
     * PRIVATE when the declaration and the reference share the same nearest enclosing type,
     * otherwise INTERNAL.
     */
    private val defaultAccessLevel = if (hasSameTypeDeclarationAs(myDeclaration, myReference))
      SwiftAccessLevel.PRIVATE
    else
      SwiftAccessLevel.INTERNAL
    /**
     * Plain results are upper bounds and InvariantAccessibilityResult entries are lower bounds.
     * The set has no equality override, so every added bound is kept.
     */
    private val myCollectedAccessSpecifiers: MutableSet<AccessibilityResult> = HashSet()

    private open class AccessibilityResult(val accessLevel: SwiftAccessLevel) : Comparable<AccessibilityResult> {

      override fun compareTo(other: AccessibilityResult): Int = accessLevel.compareTo(other.accessLevel)
    }

    private class InvariantAccessibilityResult(accessLevel: SwiftAccessLevel) : AccessibilityResult(accessLevel) {
      /**
       * The reversed comparison makes a lower bound replace the running result in
       * minimumAccessLevel when its level compares higher, where an upper bound replaces it when
       * its level compares lower.
       */
      override fun compareTo(other: AccessibilityResult): Int = other.accessLevel.compareTo(accessLevel)
    }

    /**
     * Kotlin runs initializers in textual order, so this visit must follow the two properties
     * above or it would add to an uninitialized set.
     */
    init {
      myDeclaration.accept(this)
    }

    /**
     * A reference from another module forces a PUBLIC lower bound before the level is turned into
     * specifiers; each read adds that bound again.
     */
    val accessModifiers: EnumSet<SwiftDeclarationSpecifiers>
      get() {
        if (!isSameModuleAs(myDeclaration, myReference)) {
          setLowerBound(SwiftAccessLevel.PUBLIC)
        }
        return (SwiftAccessLevels(minimumAccessLevel, null)).simplifiedAccessModifiers(null, false)
      }
    /**
     * Starts from defaultAccessLevel and compares every collected bound against the running
     * result, copying the winner's level into a plain result.
     */
    val minimumAccessLevel: SwiftAccessLevel
      get() {
        var explicitMinimalResult = AccessibilityResult(defaultAccessLevel)
        for (accessLevel in myCollectedAccessSpecifiers) {
          if (accessLevel.compareTo(explicitMinimalResult) < 0) {
            explicitMinimalResult = AccessibilityResult(accessLevel.accessLevel)
          }
        }
        return explicitMinimalResult.accessLevel
      }

    /**
     * The declaration's own access specifier, or INTERNAL when absent, becomes an upper bound.
     */
    override fun visitAttributes(o: SwiftAttributes) =
      setUpperBound(getAccessLevel(o))

    private fun setUpperBound(level: SwiftAccessLevel) =
      myCollectedAccessSpecifiers.add(AccessibilityResult(level)).let { }

    private fun setLowerBound(level: SwiftAccessLevel) =
      myCollectedAccessSpecifiers.add(InvariantAccessibilityResult(level)).let { }

    fun addFromAttributesInfo(o: SwiftAttributesInfo) =
      setUpperBound(getAccessLevel(o))

    /**
     * Each variable's type contributes its access level as an upper bound. When the type is
     * unknown, the first expected type at the reference is used instead, and with neither nothing
     * is added.
     */
    override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {
      for (variable in o.variables) {
        val type = variable.swiftType.resolveType().takeUnless { it === SwiftType.UNKNOWN }
                   ?: SwiftExpectedTypeProvider.getExpectedTypes(myReference, false).firstOrNull()?.type?.resolveType()

        addFromType(type)
      }
    }

    /**
     * A new type is not limited by the types it uses; it is raised to match where it is
     * referenced.
     */
    override fun visitTypeDeclaration(o: SwiftTypeDeclaration) = relaxTypeAccessibility()

    /**
     * Uses the access level of the declaration around the reference as a lower bound. If the new
     * declaration sits in a type, that level is lowered to the type's own level, taken by smaller
     * ordinal. Example: a reference in public func f() creating a top-level type yields a public
     * lower bound.
     */
    private fun relaxTypeAccessibility() {
      val referenceContext = getReferenceContext(myReference) ?: return
      if (hasLocalScope(referenceContext)) return // We are local so no need to go further

      val attributes = referenceContext.attributes
      var levelToRelax = getAccessLevel(attributes)
      val context = getDummyContext(myDeclaration)
      if (context is SwiftTypeDeclaration) {
        val containingClassAccessLevel = computeLevelForType(context)
        levelToRelax = getMin(levelToRelax, containingClassAccessLevel)
      }
      setLowerBound(levelToRelax)
    }

    /**
     * Takes the smaller ordinal of the type's own level and that of each enclosing type outward;
     * an unspecified level counts as INTERNAL.
     */
    private fun computeLevelForType(context: SwiftTypeDeclaration): SwiftAccessLevel {
      var result = getAccessLevel(context.attributes)
      val containingClasses = getEnclosingClasses(context)
      for (current in containingClasses) {
        val parentLevel = getAccessLevel(current.attributes)
        result = getMin(result, parentLevel)
      }
      return result
    }

    override fun visitTypeElement(o: SwiftTypeElement) = addFromType(o.type)

    /**
     * Parameter types and the result type each add their type's level as an upper bound.
     */
    override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
      addFromParametersList(o.parameterClause)
      o.functionResult?.typeElement?.let(this::visitTypeElement)
    }

    /**
     * Parameter types add upper bounds. A required initializer also takes the enclosing type's
     * level as a lower bound.
     */
    override fun visitInitializerDeclaration(o: SwiftInitializerDeclaration) {
      addFromParametersList(o.parameterClause)

      if (!o.attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED)) return

      val enclosingType = o.containingClass ?: return
      val attributes = enclosingType.attributes
      val result = getAccessLevel(attributes)
      // A private enclosing type's required initializer is relaxed to fileprivate
      val lowerBound = if (result == SwiftAccessLevel.PRIVATE) SwiftAccessLevel.FILEPRIVATE else result
      setLowerBound(lowerBound)
    }

    private fun addFromParametersList(parameterClause: SwiftParameterClause?) {
      if (parameterClause == null) return

      val parameters = parameterClause.parameterList
      for (parameter in parameters) {
        val typeElement = parameter.typeAnnotation?.typeElement ?: continue
        visitTypeElement(typeElement)
      }
    }

    /**
     * A null type, or one not resolving to a class-like symbol, adds nothing; otherwise that
     * symbol's level becomes an upper bound.
     */
    private fun addFromType(type: SwiftType?) {
      if (type == null) return

      val symbol = type.resolveClassTypeSymbol() ?: return
      addFromAttributesInfo(symbol.swiftAttributes)
    }

    companion object {
      /**
       * True only when the reference is inside some type declaration and the declaration's nearest
       * enclosing type declaration is that same element.
       */
      private fun hasSameTypeDeclarationAs(declaration: SwiftMemberDeclaration, element: SwiftReferenceElement<*>): Boolean {
        val elementContext = PsiTreeUtil.getContextOfType(element, true, SwiftTypeDeclaration::class.java)
        return elementContext != null && PsiTreeUtil.getContextOfType(declaration, true, SwiftTypeDeclaration::class.java) === elementContext
      }

      /**
       * Same module means internal access from the declaration's file is possible in the
       * reference's file.
       */
      private fun isSameModuleAs(declaration: SwiftMemberDeclaration, reference: SwiftReferenceElement<*>): Boolean =
        checkInternalAccessibleFrom(declaration.containingFile, reference.containingFile)

      /**
       * Lists enclosing types from the nearest outward, excluding the declaration itself.
       */
      private fun getEnclosingClasses(declaration: SwiftMemberDeclaration): List<SwiftTypeDeclaration> =
        generateSequence(declaration.containingClass) { it.containingClass }.toList()

      /**
       * A null second level leaves the first; otherwise the smaller ordinal wins, and on a tie l1
       * is returned.
       */
      private fun getMin(l1: SwiftAccessLevel, l2: SwiftAccessLevel?): SwiftAccessLevel {
        if (l2 == null) return l1

        return if (l1.ordinal > l2.ordinal) l2 else l1
      }

      /**
       * With no access specifier the level is INTERNAL, Swift's default.
       */
      private fun getAccessLevel(attributes: SwiftAttributes): SwiftAccessLevel {
        val declarationSpecifiers = attributes.declarationSpecifiers
        return ObjectUtils.coalesce(getAccessLevel(declarationSpecifiers), SwiftAccessLevel.INTERNAL)
      }

      private fun getAccessLevel(attributes: SwiftAttributesInfo): SwiftAccessLevel =
        ObjectUtils.coalesce(getAccessLevel(attributes.declarationSpecifiers), SwiftAccessLevel.INTERNAL)

      /**
       * Finds the declaration whose access level governs the reference, trying in order: an
       * enclosing variable, the callable around an enclosing return statement, an enclosing
       * callable, then an enclosing type. Each search stops at control-flow and statement owners.
       */
      private fun getReferenceContext(element: SwiftReferenceElement<*>): SwiftAttributesHolder? =
        PsiTreeUtil.getContextOfType(element, SwiftVariableDeclaration::class.java, true, SwiftControlFlowOwner::class.java, SwiftStatementOwner::class.java)
        ?: PsiTreeUtil.getContextOfType(element, SwiftReturnStatement::class.java, true, SwiftControlFlowOwner::class.java, SwiftStatementOwner::class.java)
          .let { returnStmt ->
            if (returnStmt != null)
              // From a return statement the callable search stops only at a control-flow owner, so
              // unlike the other searches it can cross SwiftStatementOwner elements.
              PsiTreeUtil.getContextOfType(returnStmt, SwiftCallableDeclaration::class.java, true, SwiftControlFlowOwner::class.java)
            else
              PsiTreeUtil.getContextOfType(element, SwiftCallableDeclaration::class.java, true, SwiftControlFlowOwner::class.java, SwiftStatementOwner::class.java)
          }
        ?: PsiTreeUtil.getContextOfType(element, SwiftTypeDeclaration::class.java, true, SwiftControlFlowOwner::class.java, SwiftStatementOwner::class.java)

    }
  }
}
