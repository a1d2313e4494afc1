/*
 * Decides when a rename at the caret should edit an Objective-C name attribute, and runs that
 * rename through a SwiftObjcNameFakePsiElement. The rename is available when the caret is inside
 * such an attribute argument. In an Objective-C file it is also available when the Swift element,
 * or one of the methods or properties it overrides, carries a matching attribute. invoke builds
 * the fake element from the attribute under the caret, and otherwise falls back to the inherited
 * member rename. doRename and createMemberRenamer wrap their target first, and doRename then
 * chooses a test, dialog or inplace rename.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer
import com.intellij.refactoring.rename.inplace.VariableInplaceRenameHandler
import com.jetbrains.cidr.lang.psi.OCArgumentSelector
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributeArgument
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftModifiersOwner
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftSetterClause
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftObjcNameRenameHandler : MemberInplaceRenameHandler() {
  companion object {
    @JvmStatic
    fun isRenamingObjcName(element: PsiElement?, editor: Editor, file: PsiFile): Boolean {
      // The caret-inside-attribute case is checked first and holds in any file type. The
      // declaration lookup below applies only to Objective-C files.
      if (getObjcAttribute(editor, file) != null) return true
      if (file !is OCFile) return false
      if (element !is SwiftNamedElement) return false
      return getNamedElementWithAttribute(element, editor, file) != null
    }

    private fun getObjcAttribute(editor: Editor, file: PsiFile): SwiftAttribute? {
      val elementAtCaret = editor.elementAtCaret(file)
      // Steps two levels up from the argument to reach the attribute. Anything else found there,
      // or a non-objc-name attribute, gives null.
      val attribute = PsiTreeUtil.getParentOfType(elementAtCaret, SwiftAttributeArgument::class.java)?.parent?.parent
      if (attribute is SwiftAttribute && attribute.isObjcNameAttribute()) return attribute
      return null
    }

    private fun getNamedElementWithAttribute(element: SwiftNamedElement, editor: Editor, file: PsiFile): SwiftNamedElement? {
      val decl = getDeclaration(element) ?: return null
      // The caret's parent decides whether getter, setter or whole-declaration attributes count.
      val usageType = getUsageType(decl, editor.elementAtCaret(file)?.parent)
      if (hasCorrectAttribute(decl, usageType)) return element
      // When the element's own declaration lacks the attribute, the members it overrides are
      // searched in order. The first whose declaration has the attribute is returned, so the
      // rename edits the attribute where it is written. Other element kinds give null.
      val originalElements = when (element) {
        is SwiftCallableDeclaration<*> -> SwiftHierarchySearch.getAllSuperMethods(element)
        is SwiftVariable -> SwiftHierarchySearch.getAllSuperProperties(element)
        else -> return null
      }
      for (originalSymbol in originalElements) {
        // Symbols whose definition is not a Swift named element, or that have no declaration, are
        // skipped.
        val originalElement = (originalSymbol as SwiftMemberSymbol).locateDefinition(file.project) as? SwiftNamedElement ?: continue
        val originalDecl = getDeclaration(originalElement) ?: continue
        if (hasCorrectAttribute(originalDecl, usageType)) return originalElement
      }
      return null
    }

    /**
     * An accessor target accepts an attribute on that accessor clause or on the whole declaration.
     * DECL accepts only the declaration's own attribute.
     */
    private fun hasCorrectAttribute(decl: SwiftAttributesHolder, usageType: Target): Boolean = when (usageType) {
      Target.GETTER -> decl.getGetterClause().hasObjcNameAttribute() || decl.hasObjcNameAttribute()
      Target.SETTER -> decl.getSetterClause().hasObjcNameAttribute() || decl.hasObjcNameAttribute()
      Target.DECL -> decl.hasObjcNameAttribute()
    }
  }

  override fun isAvailable(element: PsiElement?, editor: Editor, file: PsiFile): Boolean {
    return isRenamingObjcName(element, editor, file)
  }

  override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext) {
    // If the caret is not in an attribute argument, or no fake element can be built from it, the
    // inherited member rename runs instead.
    val objcAttribute = getObjcAttribute(editor, file)
    if (objcAttribute == null) {
      super.invoke(project, editor, file, dataContext)
      return
    }

    val objcNameElement = createObjcNameFakeElementFromAttributeArgument(objcAttribute, editor.elementAtCaret(file))
    if (objcNameElement == null) {
      super.invoke(project, editor, file, dataContext)
      return
    }

    doRename(objcNameElement, editor, dataContext)
  }

  override fun createMemberRenamer(element: PsiElement, elementToRename: PsiNameIdentifierOwner, editor: Editor): MemberInplaceRenamer {
    // The renamer receives the wrapped element, so it edits the attribute text rather than the
    // declaration name.
    return SwiftObjcNameRenamer(createObjcNameFakeElement(elementToRename as SwiftNamedElement, editor), editor)
  }

  override fun doRename(elementToRename: PsiElement, editor: Editor, dataContext: DataContext?): InplaceRefactoring? {
    // Only Swift named elements can be wrapped. Anything else gives null and no rename starts.
    if (elementToRename !is SwiftNamedElement) return null
    val objcNameElement = createObjcNameFakeElement(elementToRename, editor)
    val elementAtCaret = editor.elementAtCaret(elementToRename.project)

    // In unit test mode the rename runs at once with the name from DEFAULT_NAME, and no inplace or
    // dialog UI is shown.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      val name = dataContext?.let { PsiElementRenameHandler.DEFAULT_NAME.getData(it) as String? }
      PsiElementRenameHandler.rename(objcNameElement, objcNameElement.project, null, editor, name)
      return null
    }

    return if (objcNameElement.renameType.shouldPerformDialogRename(elementAtCaret?.parent)) {
      // The dialog rename reads its element from PSI_ELEMENT, so that key answers with the fake
      // element. Every other key goes to the given context, which may be null.
      val actualDataContext = object : DataContext {
        override fun getData(dataId: String): Any? {
          if (dataId == CommonDataKeys.PSI_ELEMENT.name) return objcNameElement
          return dataContext?.getData(dataId)
        }
      }

      VariableInplaceRenameHandler.performDialogRename(objcNameElement, editor, actualDataContext, null)

      null
    }
    else super.doRename(objcNameElement, editor, dataContext)
  }

  private fun createObjcNameFakeElementFromAttributeArgument(attribute: SwiftAttribute, context: PsiElement?): SwiftObjcNameFakePsiElement? {
    val attributeParent = attribute.parent?.parent
    // The selector index comes from where the caret sits inside the attribute.
    val selectorIndex = attribute.getIndexOfIdentifier(context)

    // The attribute's location picks the target. An accessor clause goes to the modifier-clause
    // path. A variable declaration renames its first variable with DECL. Any other attribute
    // holder is itself the named element, also with DECL.
    return when (attributeParent) {
      is SwiftModifierClause -> createObjcNameFakeElementFromModifierClause(attributeParent, selectorIndex)
      is SwiftVariableDeclaration -> {
        // A declaration without variables gives null, and invoke then falls back.
        val declarationToRename = attributeParent.variables.getOrNull(0) ?: return null
        val renameType = SwiftObjcNameRenameType(attributeParent, Target.DECL)
        SwiftObjcNameFakePsiElement(declarationToRename, selectorIndex, renameType)
      }
      is SwiftAttributesHolder -> {
        val renameType = SwiftObjcNameRenameType(attributeParent, Target.DECL)
        SwiftObjcNameFakePsiElement(attributeParent as SwiftNamedElement, selectorIndex, renameType)
      }
      else -> null
    }
  }

  private fun createObjcNameFakeElementFromModifierClause(attributeParent: SwiftModifierClause,
                                                          selectorIndex: Int): SwiftObjcNameFakePsiElement? {
    // Accessor attributes are handled only under a subscript or a pattern initializer. Any other
    // owner gives null.
    val modifiersOwner = PsiTreeUtil.getParentOfType(attributeParent, SwiftModifiersOwner::class.java) ?: return null
    val declarationToRename: SwiftAttributesHolder
    val namedElement: SwiftNamedElement
    when (modifiersOwner) {
      is SwiftSubscriptDeclaration -> {
        declarationToRename = modifiersOwner
        namedElement = modifiersOwner
      }
      is SwiftPatternInitializer -> {
        // For properties, the attributes are read from the enclosing variable declaration, while
        // the first variable is the element being renamed.
        declarationToRename = modifiersOwner.parent as SwiftVariableDeclaration
        namedElement = modifiersOwner.variables.firstOrNull() ?: return null
      }
      else -> return null
    }

    // The clause kind chooses whether the getter or the setter name is renamed. Any other modifier
    // clause gives null.
    val renameTarget = when (attributeParent) {
      is SwiftGetterClause ->  Target.GETTER
      is SwiftSetterClause -> Target.SETTER
      else -> return null
    }

    val renameType = SwiftObjcNameRenameType(declarationToRename, renameTarget)
    return SwiftObjcNameFakePsiElement(namedElement, selectorIndex, renameType)
  }

  private fun createObjcNameFakeElement(elementToRename: SwiftNamedElement, editor: Editor): SwiftObjcNameFakePsiElement {
    // Elements that are already wrapped pass through, so a fake element built by invoke is not
    // wrapped twice.
    if (elementToRename is SwiftObjcNameFakePsiElement) return elementToRename

    val elementAtCaret = editor.elementAtCaret(elementToRename.project)
    val context = elementAtCaret?.parent

    // From an Objective-C usage the caret picks the selector part. In a message send it is the
    // position of the argument selector, so the second keyword of a two-keyword message gives 1.
    // In a selector expression it is the caret token's position among the parts. Missing parents
    // or part lists give 0.
    val selectorIndex = when (context) {
      is OCArgumentSelector -> (context.parent?.parent as? OCSendMessageExpression)?.argumentSelectors?.indexOf(context) ?: 0
      is OCSelectorExpression -> context.selectorParts?.indexOf(elementAtCaret) ?: 0
      else -> 0
    }

    // Relies on the availability check having already found an attributed declaration for this
    // element. If it has not, these !! calls throw. The file comes from the caret when there is
    // one.
    val element = getNamedElementWithAttribute(elementToRename, editor, (elementAtCaret ?: elementToRename).containingFile)!!
    val objcNameDeclaration = getDeclaration(element)!!
    // The usage type is worked out again against the declaration that actually carries the
    // attribute, which may be an overridden member.
    val usageType = getUsageType(objcNameDeclaration, context)
    val renameType = SwiftObjcNameRenameType(objcNameDeclaration, usageType)
    return SwiftObjcNameFakePsiElement(element, selectorIndex, renameType)
  }
}
