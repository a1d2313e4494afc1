/*
 * Checks the C++ super-types hierarchy tree by building struct PSI elements paired with struct
 * symbols whose base lists are fixed, then reading the root descriptor, its children and their
 * displayed text after update. Struct and Symbol point at each other: each Struct is created
 * first, and its symbol is then assigned to built with that struct as its definition, so
 * locateDefinition leads back to the PSI node. A second test checks a descriptor that has no
 * element.
 */
package com.jetbrains.objc

import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.psi.OCStruct
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.objc.hierarchy.OCClassHierarchyNodeDescriptor
import com.jetbrains.objc.hierarchy.OCStructSuperTypesHierarchyTreeStructure
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** 001's C++ super-types hierarchy over hand-built engine symbols and struct PSI: no C-family parser exists here. */
class OlderCFamilyHierarchyTest {
  /**
   * Element type shared by every Struct node; giving it OCLanguage makes the composite elements
   * report that language.
   */
  private val testType = IElementType("OC_TEST_STRUCT", OCLanguage.getInstance())

  /**
   * The presentable text and location string make up a node's "name (location)" text, as the
   * expected "Circle (Circle.h)" shows.
   */
  private inner class Struct(private val structName: String, private val location: String) : CompositePsiElement(testType), OCStruct {
    // Set after construction because the symbol needs this struct as its definition; getSymbol
    // returns null until then.
    var built: OCStructSymbol? = null
    override fun getSymbol() = built
    override fun getName() = structName
    override fun getPresentation() = object : ItemPresentation {
      override fun getPresentableText() = structName
      override fun getLocationString() = location
      override fun getIcon(unused: Boolean) = null
    }
  }

  /** A struct symbol with its base classes and the element it is defined by. */
  private class Symbol(name: String, val bases: List<OCType>, val definition: PsiElement?) :
    OCStructSymbol(LightVirtualFile("$name.h"), 0, null, OCQualifiedName.with(name), emptyList(), OCSymbolKind.STRUCT, null, null,
                   null, null, null, null, null, 0, 0, false) {
    /**
     * Returns the fixed base list for any context, so the hierarchy sees exactly the types passed
     * to the constructor.
     */
    override fun getBaseCppClasses(context: OCResolveContext?) = bases
    /**
     * Returns the given element for any project; Named passes null, so its base has no struct to
     * show.
     */
    override fun locateDefinition(project: Project?) = definition
  }

  @Test
  fun `a struct's super types are its base structs by their definitions, a base defined by no struct is left out`() {
    val shape = Struct("Shape", "Shape.h")
    shape.built = Symbol("Shape", emptyList(), shape)
    val named = Symbol("Named", emptyList(), null)
    val circle = Struct("Circle", "Circle.h")
    // Circle lists three bases: Shape, Named (defined by no element) and the plain int type; only
    // Shape is expected as a child.
    circle.built = Symbol("Circle", listOf(OCStructType(shape.built), OCStructType(named), OCStructType("int")), circle)

    val structure = OCStructSuperTypesHierarchyTreeStructure(null, circle)
    val base = structure.baseDescriptor as OCClassHierarchyNodeDescriptor<*>
    val children = structure.getChildElements(base).map { it as OCClassHierarchyNodeDescriptor<*> }
    (listOf(base) + children).forEach { it.update() }
    assertEquals(listOf("Circle (Circle.h)", "Shape (Shape.h)"), (listOf(base) + children).map { it.toString() })
    // Shape's symbol has an empty base list, so its node has no children.
    assertEquals(emptyList<Any>(), structure.getChildElements(children.single()).toList())
  }

  @Test
  fun `a node whose struct is gone shows the invalid prefix once`() {
    // A descriptor with no element; calling update twice checks that the prefix is not added a
    // second time.
    val gone = OCClassHierarchyNodeDescriptor<Struct>(null, null, null, false)
    gone.update()
    gone.update()
    assertEquals("[Invalid]", gone.toString())
  }
}
