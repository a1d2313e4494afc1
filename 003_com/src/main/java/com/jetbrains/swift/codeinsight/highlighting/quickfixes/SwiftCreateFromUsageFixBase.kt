/*
 * Offers to create a missing Swift declaration, named by `name` and of kind `kind`, at the place
 * where an unresolved reference uses it. `isAvailable` accepts the fix only if the name is valid,
 * the reference is in project sources and stays unresolved, the qualifier's type can take the new
 * member, and at least one target context exists. Candidates come from the qualifier's type
 * definition or an extension of it when the reference is qualified, and otherwise from the
 * enclosing file, type or local scope chosen by kind. `invoke` applies `processCandidate` at once
 * for a preview or a single candidate, and otherwise lets the user pick from a popup. Each real
 * edit runs through `createDeclarationAtLevel`, which wraps the subclass's `createAtLevel` in a
 * write command.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.CodeInsightUtilCore
import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInsight.navigation.NavigationUtil
import com.intellij.ide.util.PsiElementListCellRenderer
import com.intellij.lang.ASTFactory
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.presentation.java.SymbolPresentationUtil
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IncorrectOperationException
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclarationOwner
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeSymbol
import javax.swing.Icon
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.TestOnly
import com.jetbrains.swift.codeinsight.resolve.isInStaticContext

abstract class SwiftCreateFromUsageFixBase<T : SwiftReferenceElement<*>>(referenceElement: T, protected val name: String, protected val kind: SwiftDeclarationKind) : IntentionAction {
  protected val project: Project = referenceElement.project

  /**
   * A smart pointer keeps the reference reachable across reparses; `referenceElement` yields null
   * once the element is gone, so every entry point checks it first.
   */
  private val elementPointer: SmartPsiElementPointer<T> = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(referenceElement)

  protected val escapedName
    get() = SwiftNameUtil.escapeName(name)

  protected val referenceElement: T?
    get() = elementPointer.element as T?

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // The fix is withdrawn if the reference was invalidated since the fix was built.
    val element = referenceElement ?: return false

    val name = escapedName
    // The escaped form is checked, so a name that needs escaping is validated as it would be
    // written in code.
    if (!SwiftNameUtil.isValidName(name) || SwiftNameUtil.isTemplate(name)) {
      return false
    }

    if (!OCSearchScope.isInProjectSources(element)) {
      return false
    }

    // Only references that fail to resolve in one of the "missing" ways get this fix.
    if (!isReferenceResolvesToMissingSymbol(element.reference)) {
      return false
    }

    if (!checkQualifierTypeSymbol(element)) {
      return false
    }

    // The base getter runs the candidate search again on each access; an empty result hides the
    // fix.
    return candidates.isNotEmpty()
  }


  /**
   * An unqualified reference passes. A protocol reached through a class qualifier is rejected, as
   * is a type that is neither editable nor reachable through a project extension.
   */
  private fun checkQualifierTypeSymbol(element: T): Boolean {
    val typeSymbol = qualifierTypeSymbol ?: return true

    if (typeSymbol is SwiftProtocolSymbol && SwiftPsiImplUtil.hasClassQualifier(element)) {
      return false
    }

    if (findExtensionIfNotModifiable(typeSymbol, element) == null) {
      return false
    }
    return true
  }

  /**
   * Sorts Swift resolve outcomes into "target exists but is unusable", which yields false, and
   * "target is missing or unsuitable", which yields true.
   */
  private fun isReferenceResolvesToMissingSymbol(reference: PsiReference?): Boolean {
    return if (reference is SwiftReferenceElement<*>) {
      val advancedResolve = reference.advancedResolve()
      when (advancedResolve.validity) {
        SwiftResolveResult.Validity.VALID,
        SwiftResolveResult.Validity.INACCESSIBLE,
        SwiftResolveResult.Validity.INACCESSIBLE_SETTER,
        SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY,
        SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY_SETTER, SwiftResolveResult.Validity.LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE,
        SwiftResolveResult.Validity.LOCAL_VARIABLE_USED_BEFORE_DECLARATION,
        SwiftResolveResult.Validity.LOCAL_VARIABLE_CAPTURED_BEFORE_DECLARATION, SwiftResolveResult.Validity.PROPERTY_WRAPPER_OR_RESULT_BUILDER_ATTRIBUTE_EXPECTED,
        SwiftResolveResult.Validity.PROJECTING_WRAPPER_EXPECTED -> false
        // These outcomes mean no usable declaration was found, so creating one can help.
        SwiftResolveResult.Validity.INVALID,
        SwiftResolveResult.Validity.NOT_CALLABLE,
        SwiftResolveResult.Validity.NOT_CALLABLE_AND_INACCESSIBLE,
        SwiftResolveResult.Validity.NOT_CALLABLE_WITHOUT_UNWRAPPING -> true
      }
    }
    else {
      // For a non-Swift reference, missing means `resolve` found nothing; a null reference also
      // counts as missing here.
      reference?.resolve() == null
    }
  }

  /**
   * Subclasses return false to stop the extension fallback; a qualifier type from a library or
   * another language then yields no candidate.
   */
  open protected fun canUseExtension(): Boolean {
    return true
  }

  override fun getFamilyName() = text

  override fun getText(): String {
    // `extendedKindText` adds prefixes to the kind, so the text can read like "extension type
    // method" with the name appended.
    return SwiftBundle.message("intention.create.kind.{0}.from.usage.{1}", extendedKindText, name)
  }

  /**
   * Runs outside a write action because `invoke` may first show a chooser popup; the edit later
   * opens its own write command.
   */
  override fun startInWriteAction(): Boolean = false

  /**
   * Previews edits made in another file by applying them to a copy of that file and returning a
   * diff of the texts.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val referenceElement = referenceElement ?: return IntentionPreviewInfo.EMPTY
    val candidate = candidates.firstOrNull() ?: return IntentionPreviewInfo.EMPTY
    // When the target is the file being edited, the default preview runs `invoke` on a copy, and
    // `invoke` detects it through `isPreviewElement`.
    if (file.originalFile == candidate.containingFile) {
      return super.generatePreview(project, editor, file)
    }

    val originalFile = candidate.containingFile
    val fileCopy = IntentionPreviewUtils.obtainCopyForPreview(candidate.containingFile)
    val candidateCopy = SwiftPsiUtil.inCopiedFile(candidate, fileCopy)


    val copiedFile = candidateCopy.containingFile
    val document = copiedFile.viewProvider.document!!
    // The reference is left in the real file; only the target context is the copied one.
    processCandidate(referenceElement, candidateCopy, editor)
    val manager = PsiDocumentManager.getInstance(candidate.project)
    // Postponed formatting must be flushed and the document committed so that `copiedFile.text`
    // holds the finished edit.
    manager.doPostponedOperationsAndUnblockDocument(document)
    manager.commitDocument(document)
    return IntentionPreviewInfo.CustomDiff(originalFile.fileType, originalFile.name, originalFile.text, copiedFile.text)
  }

  /**
   * Only the current file is named here; a different target file is made writable later, in
   * `createDeclarationAtLevel`.
   */
  override fun getElementToMakeWritable(currentFile: PsiFile): PsiElement? = currentFile


  override fun getFileModifierForPreview(target: PsiFile): FileModifier = this

  @Throws(IncorrectOperationException::class)
  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val referenceElement = referenceElement ?: return
    val candidates = candidates
    if (candidates.isEmpty()) {
      return
    }

    // In preview the file is a copy, so the first candidate is mapped into it. The reference is
    // mapped too, but only when it lives in that same file.
    if (IntentionPreviewUtils.isPreviewElement(file)) {
      assert(file.originalFile == candidates[0].containingFile)
      val targetLevel = SwiftPsiUtil.inCopiedFile(candidates[0], file)
      val psiElement =
        if (candidates[0].containingFile == referenceElement.containingFile)
          SwiftPsiUtil.inCopiedFile(referenceElement, file)
        else referenceElement
      processCandidate(psiElement, targetLevel, editor)

    }
    else if (candidates.size == 1) {
      processCandidate(referenceElement, candidates[0], editor)
    }
    else {
      // Popup rows show `getCellText` and `getCellIcon`, with no container text.
      val renderer = object : PsiElementListCellRenderer<PsiElement>() {
        override fun getElementText(element: PsiElement) = getCellText(element)

        override fun getIcon(element: PsiElement): Icon = getCellIcon(element, iconFlags)
        override fun getContainerText(element: PsiElement, name: String): String? = null
      }

      // Returning false ends processing after the single element the user picked.
      val candidatesProcessor = PsiElementProcessor<PsiElement> { chosenContext ->
        processCandidate(referenceElement, chosenContext, editor)
        false
      }

      val popup = NavigationUtil.getPsiElementPopup(candidates.toTypedArray(), renderer,
                                                    SwiftBundle.message("create.from.usage.choose.target.type"), candidatesProcessor)
      popup.showInBestPositionFor(editor)
    }
  }

  @TestOnly
  fun containsTargetScope(targetLevel: PsiElement): Boolean {
    // Test helper: checks whether the given element is among the current candidates.
    return referenceElement != null && candidates.contains(targetLevel)
  }


  @TestOnly
  @Throws(IncorrectOperationException::class)
  fun invokeTest(project: Project, editor: Editor, file: PsiFile, targetLevel: PsiElement) {
    // Test helper that applies the fix to the candidate matching `targetLevel`; it does nothing if
    // the fix is unavailable.
    if (!isAvailable(project, editor, file)) {
      return
    }

    val referenceElement = referenceElement ?: return
    val candidates = candidates
    for (candidate in candidates) {
      // Matching is by display text, so every candidate with the same text as the target is
      // processed.
      if (getCellText(candidate) == getCellText(targetLevel)) {
        processCandidate(referenceElement, candidate, editor)
      }
    }
  }

  /**
   * A named declaration shows its name; the reference's own file shows a "this file" label;
   * anything else shows an "in …" label built from its presentable text.
   */
  protected open fun getCellText(element: PsiElement): String {
    if (element is SwiftNamedMemberDeclaration<*> && !element.name.isNullOrEmpty()) {
      return element.name!!
    }

    if (element == referenceElement?.containingFile) return SwiftBundle.message("create.from.usage.location.this.file")

    return SwiftBundle.message("create.from.usage.location.in", SymbolPresentationUtil.getSymbolPresentableText(element))
  }

  protected open fun getCellIcon(element: PsiElement, flags: Int): Icon {
    return element.getIcon(flags)
  }

  protected open fun processCandidate(referenceElement: T, chosenContext: PsiElement, editor: Editor) {
    // Contexts that are not Swift PSI are ignored silently.
    if (chosenContext !is SwiftPsiElement) return
    createDeclarationAtLevel(referenceElement, chosenContext, editor)
  }

  private fun createDeclarationAtLevel(referenceElement: T, targetLevel: SwiftPsiElement, editor: Editor) {
    // A preview copy needs no write preparation or command, so the declaration is created on it
    // directly.
    if (IntentionPreviewUtils.isPreviewElement(targetLevel)) {
      createAtLevel(referenceElement, targetLevel, editor)

      return
    }
    // Stops if the target file cannot be made writable, which may be a different file from the one
    // the user is editing.
    if (!FileModificationService.getInstance().prepareFileForWrite(targetLevel.containingFile)) {
      return
    }

    // Commits pending document changes so the PSI edited below matches the editor text.
    PsiDocumentManager.getInstance(project).commitAllDocuments()

    WriteCommandAction.writeCommandAction(project).withName(SwiftBundle.message("intention.create.new.swift.declaration")).run<Throwable> {
      try {
        createAtLevel(referenceElement, targetLevel, editor)
      }
      catch (e: IncorrectOperationException) {
        // A failed creation is logged, not rethrown, so the command still completes.
        OCLog.LOG.error(e)
      }
    }
  }

  @Throws(IncorrectOperationException::class)
  protected abstract fun createAtLevel(referenceElement: T, targetLevel: SwiftPsiElement, editor: Editor)

  /**
   * Removes duplicates and orders by text offset; for example, two equal entries collapse to one,
   * and a type at offset 120 comes after one at 40. Lists of fewer than two elements are returned
   * unchanged.
   */
  open val candidates: List<PsiElement>
    get() {
      val candidates = findCandidates()
      if (candidates.size < 2) return candidates
      return candidates.asSequence().distinct().sortedBy { it.textOffset }.toList()
    }

  /**
   * A qualified reference targets only the qualifier type's definition or its extension; an
   * unresolvable qualifier type gives no candidates.
   */
  protected open fun findCandidates(): List<PsiElement> {
    val element = referenceElement ?: return emptyList()
    if (hasQualifier()) {
      val qualifierSymbol = qualifierTypeSymbol ?: return emptyList()
      return listOfNotNull(locateDefinitionInProject(element, qualifierSymbol))
    } else {
      return findCandidatesFromContext(element)
    }
  }

  /**
   * Yields the PSI definition of the type, or of the extension chosen in its place, for insertion.
   */
  protected fun locateDefinitionInProject(element: T, typeSymbol:SwiftTypeSymbol): PsiElement? {
    val symbol = findExtensionIfNotModifiable(typeSymbol, element) ?: return null
    return symbol.locateDefinition(project)
  }

  private fun findExtensionIfNotModifiable(typeSymbol: SwiftTypeSymbol, element: T): SwiftTypeSymbol? {
    // A Swift type declared in project sources can be edited directly.
    if (typeSymbol.language == SwiftLanguage && OCSearchScope.isInProjectSources(typeSymbol, project)) {
      return typeSymbol
    }
    if (canUseExtension()) {
      // Otherwise an existing project extension of the type is looked up in the reference's
      // context, or null if none is found.
      return SwiftCreateFromUsageUtils.getExtensionFromProject(typeSymbol, SwiftContext.of(element))
    }
    return null
  }

  protected open fun findCandidatesFromContext(referenceElement: T): List<PsiElement> {
    // Type kinds can go in the file, and implementation types also in the enclosing type
    // declaration. Contexts that were not found are dropped.
    if (SwiftDeclarationKind.TYPES.contains(kind)) return listOf(getGlobalContext(referenceElement), getTypeDeclarationContext(referenceElement).takeIf { kind.isImplementationType }).filterNotNull()

    return when {
      // Locals, top-level entities and members each get at most one context, and other kinds get
      // none.
      SwiftDeclarationKind.LOCALS.contains(kind) -> listOf(getLocalContext(referenceElement)).filterNotNull()
      SwiftDeclarationKind.TOP_LEVEL_CHAR_NAMED_ELEMENTS.contains(kind) -> listOf(getGlobalContext(referenceElement)).filterNotNull()
      SwiftDeclarationKind.NAMED_MEMBERS.contains(kind) -> listOf(getTypeDeclarationContext(referenceElement)).filterNotNull()
      else -> listOf()
    }
  }

  protected fun findAnchorAtContext(referenceElement: SwiftReferenceElement<*>, targetContext: SwiftPsiElement): PsiElement? {
    val anchor = SwiftCreateFromUsageUtils.findAnchorAtContext(referenceElement, targetContext, kind)
    // A missing anchor is only logged; callers must handle the null result.
    if (anchor == null) OCLog.LOG.warn("Could not find child anchor [element=$referenceElement, context=$targetContext]")

    return anchor
  }

  protected fun <D : SwiftMemberDeclaration> insertDeclarationBeforeAnchor(declaration: D, anchor: PsiElement): D? {
    val container = anchor.parent

    // Finds the nearest non-whitespace element before the anchor, used to spot a comment directly
    // above it.
    val beforeWhiteSpace = PsiTreeUtil.skipWhitespacesBackward(anchor)
    // Keep two adjacent comments on separate lines when the declaration is inserted between them
    if (beforeWhiteSpace != null && SwiftTokenTypes.COMMENTS.contains(anchor.node.elementType) &&
        SwiftTokenTypes.WHITESPACES.contains(anchor.node.treePrev.elementType) &&
        SwiftTokenTypes.COMMENTS.contains(beforeWhiteSpace.node.elementType)) {

      // Without this newline, the new declaration placed between two comments could leave them on
      // one line with it.
      val newSeparator = ASTFactory.whitespace("\n")
      container.node.addChild(newSeparator, anchor.node)
    }

    // Statement owners insert after the anchor's previous sibling, which places the declaration
    // just before the anchor, as the other branches do.
    val inserted = when (container) {
      is SwiftStatementOwner -> container.addStatementAfter(declaration, anchor.prevSibling)
      is SwiftMemberDeclarationOwner -> container.addDeclarationBefore(declaration, anchor)
      else -> container.addBefore(declaration, anchor)
    }
    // Runs pending formatting on the inserted element and returns it still valid afterwards; the
    // unchecked cast depends on each container returning the same element type.
    return CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(inserted as D)
  }

  protected fun getLocalContext(referenceElement: T?): SwiftControlFlowOwner? {
    // The search stops at an enclosing type declaration or file, so a reference outside any
    // function body gets null rather than an outer scope.
    return PsiTreeUtil.getContextOfType(referenceElement, SwiftControlFlowOwner::class.java, true, SwiftTypeDeclaration::class.java, SwiftFile::class.java)
  }

  private fun getGlobalContext(referenceElement: T?) = referenceElement?.containingFile as? SwiftFile

  @Contract("null -> null")
  protected open fun getTypeDeclarationContext(referenceElement: T?): SwiftTypeDeclaration? {
    // The search is strict, so it starts above the reference and returns the nearest enclosing
    // type declaration.
    return PsiTreeUtil.getContextOfType(referenceElement, SwiftTypeDeclaration::class.java, true)
  }

  /**
   * For example, a qualified reference to a library type with kind `method` and a class qualifier
   * gives "extension type " followed by the kind's descriptive text.
   */
  private val extendedKindText: String
    get() {
      val sb = StringBuilder()

      val qualifierClass = qualifierTypeSymbol
      // The "extension " prefix is added only when the qualifier type is in libraries or is an
      // Objective-C type.
      if (qualifierClass == null || !OCSearchScope.isInLibraries(qualifierClass, project) && !(qualifierClass is SwiftObjcTypeSymbol)) {
      }
      else {
        sb.append("extension ")
      }
      if (kind === SwiftDeclarationKind.method || kind === SwiftDeclarationKind.property) {
        val ref = referenceElement
        // The "type " prefix marks a static member, detected by a class qualifier or a static
        // context at the reference.
        if (ref != null && (SwiftPsiImplUtil.hasClassQualifier(ref) || ref.isInStaticContext())) {
          sb.append("type ")
        }
      }
      sb.append(kind.descriptiveText)
      return sb.toString()
    }

  /**
   * For a call, the qualifier is taken from the callee, so in `a.f()` the qualifier `a` is found.
   */
  protected val referenceQualifier: SwiftPsiElement?
    get() = when (val element = referenceElement) {
      is SwiftQualifiedReferenceElement<*, *> -> element.qualifier
      is SwiftCallExpression -> (element.invokedExpression as? SwiftQualifiedReferenceElement<*, *>)?.qualifier
      else -> null
    }

  protected fun hasQualifier(): Boolean  = referenceQualifier != null


  protected open fun getExpectedType(): SwiftType? =
    referenceElement?.let {
      // Only the first expected type at the reference is used; null when none is known.
      SwiftExpectedTypeProvider.getExpectedTypes(it, true).firstOrNull()?.type
    }


  /**
   * Resolves the qualifier's type to a class-like symbol. Normalizing and then unwrapping one
   * metatype or optional level means a qualifier of type `Foo?` or a metatype of `Foo` both give
   * `Foo`'s symbol.
   */
  protected val qualifierTypeSymbol: SwiftTypeSymbol?
    get() {
      val qualifier = referenceQualifier
      // Qualifiers that are neither expressions nor type elements have no type to resolve.
      val type: SwiftType = when (qualifier) {
        is SwiftExpression -> qualifier.type
        is SwiftTypeElement -> qualifier.type
        else -> return null
      }

      val normalized = SwiftTypeUtil.normalize(type)
      val component = when (normalized) {
        is SwiftMetaType -> normalized.component
        is SwiftOptionalType -> normalized.component
        else -> normalized
      }
      return component.resolveClassTypeSymbol()
    }
}
