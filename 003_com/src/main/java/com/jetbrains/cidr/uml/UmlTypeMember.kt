/*
 * Describes the members a type node lists, built from small display capabilities. Every member has
 * an icon and the AccessProtected contract, and each member kind mixes in the text parts it shows.
 */
package com.jetbrains.cidr.uml

import com.intellij.ui.SimpleColoredText
import javax.swing.Icon

interface UmlTypeMember : AccessProtected {
  val icon: Icon

  interface DisplayingImageType : UmlTypeMember {
    val image: SimpleColoredText
  }

  interface DisplayingName : UmlTypeMember {
    val name: SimpleColoredText
  }

  interface DisplayingFunctionalDomain : UmlTypeMember {
    val domain: SimpleColoredText
  }

  interface Property : DisplayingImageType, DisplayingName
  interface Method : DisplayingImageType, DisplayingName, DisplayingFunctionalDomain
  interface NestedType : UmlTypeMember {
    val type: UmlDiagramSeed.SupportingNestedTypes
  }
  /**
   * Constructors show a name and domain but, unlike methods, no image type.
   */
  interface Constructor : DisplayingName, DisplayingFunctionalDomain
}
