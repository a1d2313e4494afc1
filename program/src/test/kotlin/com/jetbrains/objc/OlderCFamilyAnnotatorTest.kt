/*
 * Checks an Objective-C annotator helper and a key-value coding key reference without any parser,
 * using hand-built PSI nodes of one test element type and stub symbols. Shape is an interface
 * symbol whose only member is the property `area` and which has a main implementation, and the
 * receiver element resolves to Shape. Every reference made by keyReference points at that
 * receiver, so resolving and completing a key go through Shape's members. The tests drive the
 * helper's resolve-error customization, its implicit instance-variable check through a sink that
 * records text, and its static version comparison.
 */
package com.jetbrains.objc

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.daemon.OCAnnotatorSink
import com.jetbrains.cidr.lang.daemon.OCAppCodeAnnotatorHelper
import com.jetbrains.cidr.lang.inspections.OCInspection
import com.jetbrains.cidr.lang.inspections.OCInspections
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCResolvesToSymbol
import com.jetbrains.cidr.lang.psi.OCSynthesizeProperty
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import com.jetbrains.objc.resolve.references.kvc.KeyReference
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** 003's Objective-C annotator helper with 001's key-value coding reference over hand-built engine PSI and
 *  symbols: no Objective-C parser exists here. */
class OlderCFamilyAnnotatorTest {
  /**
   * One element type, tagged with the Objective-C language, is shared by every hand-built node and
   * leaf.
   */
  private val testType = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  /**
   * The literal's text is its single leaf. Both supertypes provide accept, so Kotlin needs an
   * explicit choice, and the OCLiteralExpression one is taken.
   */
  private inner class Literal(text: String) : CompositePsiElement(testType), OCLiteralExpression {
    init { rawAddChildren(LeafPsiElement(testType, text)) }
    override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<OCLiteralExpression>.accept(visitor)
  }
  /**
   * The only leaf carries the instance variable's name, such as "_area", which becomes the node's
   * text.
   */
  private inner class IvarRef(name: String) : CompositePsiElement(testType), OCReferenceElement {
    init { rawAddChildren(LeafPsiElement(testType, name)) }
  }
  private inner class Synthesize(vararg kids: TreeElement) : CompositePsiElement(testType), OCSynthesizeProperty {
    init { kids.forEach { rawAddChildren(it) } }
  }

  /**
   * The name and owning class come from the constructor, and every attribute lookup yields null,
   * so the property has no attributes set.
   */
  private class Property(private val name: String, private val parent: OCClassSymbol?) : OCPropertySymbol {
    override fun getName() = name
    override fun getParent() = parent
    override fun <T> getAttributeValue(attribute: OCPropertySymbol.PropertyAttribute): T? = null
  }

  /** @interface Shape with the property `area`; its @implementation. */
  private val implementation = object : OCImplementationSymbol { override fun getName() = "Shape" }
  /**
   * `area` is Shape's only member, and its parent is this interface itself, so resolving `area`
   * leads back to Shape.
   */
  private val shape: OCInterfaceSymbol = object : OCInterfaceSymbol {
    val declared = listOf<OCMemberSymbol>(Property("area", this))
    override fun getName() = "Shape"
    override fun getMembers() = declared
    override fun getType() = OCObjectType("Shape", this)
    override fun getGenericParameters() = emptyList<OCGenericParameterSymbol>()
    override fun getSubstitution(): OCTypeSubstitution? = null
    override fun getMainImplementation() = implementation
  }
  /**
   * Every key reference uses this element as its receiver. It has no children and resolves
   * straight to shape.
   */
  private val receiver = object : CompositePsiElement(testType), OCResolvesToSymbol<OCClassSymbol> {
    override fun resolveToSymbol() = shape
  }

  /**
   * The literal's text is @"key", so the range starts at 2, past the @ and the opening quote. For
   * "area" it is 2..6, which covers exactly the key.
   */
  private fun keyReference(key: String) = KeyReference(receiver, Literal("@\"$key\""), TextRange(2, 2 + key.length), key)

  @Test
  fun `a key-value coding key resolves to the receiver's member, and the annotator asks for an unresolved one`() {
    val area = keyReference("area")
    // The key resolves to Shape's declared property, and completion offers only that member's
    // name.
    assertEquals("area", area.resolveToSymbol()?.name)
    assertEquals(listOf("area"), area.variants.map { (it as LookupElement).lookupString })

    val helper = OCAppCodeAnnotatorHelper()
    val inspection = Ref<Class<out OCInspection>>()
    val fix = Ref<IntentionAction>()
    val message = Ref<String>()
    val receiverClass = Ref<OCClassSymbol>()
    val name = Ref<String>()
    // "volume" is no member of Shape, so the helper returns true and fills in the key-value coding
    // inspection, the message, the name "volume" and Shape as the receiver's class, without a fix.
    assertTrue(helper.customizeResolveErrorForReference(keyReference("volume"), inspection, fix, message, receiverClass, name))
    assertEquals(listOf(OCInspections.KeyValueCodingInspection::class.java, "Possibly undefined key path", "volume"),
                 listOf(inspection.get(), message.get(), name.get()))
    assertSame(shape, receiverClass.get())
    assertNull(fix.get())
    // a resolved key customizes the message only; a reference of another kind is left alone
    val resolvedClass = Ref<OCClassSymbol>()
    // A key that resolves still makes the helper return true, but the receiver-class ref stays
    // empty.
    assertTrue(helper.customizeResolveErrorForReference(area, Ref(), Ref(), Ref(), resolvedClass, Ref()))
    assertNull(resolvedClass.get())
    // A plain reference over the literal "1" is not a key reference, so the helper returns false.
    assertFalse(helper.customizeResolveErrorForReference(object : com.intellij.psi.PsiReferenceBase<PsiElement>(Literal("1")) { override fun resolve(): PsiElement? = null }, inspection, fix, message, receiverClass, name))
  }

  @Test
  fun `an implicitly declared instance variable is a weak warning whose fix declares it in the class's implementation`() {
    val annotations = mutableListOf<String>()
    // Each annotation is recorded as a line of text and created over the empty range 0..0, so the
    // test compares plain strings.
    val sink = object : OCAnnotatorSink {
      override fun addErrorAnnotation(element: PsiElement, group: String, message: String) =
        Annotation(0, 0, HighlightSeverity.ERROR, message, null).also { annotations += "error: $message" }
      override fun addWarningAnnotation(element: PsiElement, inspection: Class<out OCInspection>, group: String, message: String,
                                        type: ProblemHighlightType) =
        Annotation(0, 0, HighlightSeverity.WARNING, message, null).also { annotations += "${type.name} (${inspection.simpleName}): $message" }
      override fun registerQuickFix(annotation: Annotation, fix: IntentionAction) { annotations += "fix: ${fix.text}" }
    }
    val ivar = IvarRef("_area")
    // The instance variable reference is passed both inside the synthesize node and on its own,
    // next to the property `area` owned by Shape.
    OCAppCodeAnnotatorHelper().checkDynamicIVar(sink, Synthesize(LeafPsiElement(testType, "@synthesize area = "), ivar), Property("area", shape), ivar)
    // The fix names Shape because shape's main implementation is named Shape.
    assertEquals(listOf("WEAK_WARNING (ImplicitDeclarationOfIvar): Implicit declaration of instance variable '_area'",
                        "fix: Create INSTANCE_VARIABLE '_area' in Shape"), annotations)
  }

  @Test
  fun `deployment target versions compare in the dotted and the literal forms, an unknown one allows the symbol`() {
    // Pure static checks that need no host. "10.15" is allowed against "101500", "10_6" is not
    // allowed against "1070", and "__IPHONE_NA" gives true like an unknown version.
    assertEquals(listOf(true, false, true, true, false),
                 listOf(OCAppCodeAnnotatorHelper.isVersionAllowed("10.15", "101500", true),
                        OCAppCodeAnnotatorHelper.isVersionAllowed("10_6", "1070", true),
                        OCAppCodeAnnotatorHelper.isVersionAllowed("13.0", "120000", false),
                        OCAppCodeAnnotatorHelper.isVersionAllowed("13.0", "__IPHONE_NA", false),
                        OCAppCodeAnnotatorHelper.isVersionAllowed("8.1", "90000", false)))
  }
}
