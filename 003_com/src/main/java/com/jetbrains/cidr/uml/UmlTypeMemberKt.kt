/*
 * Maps a member to its listing category. A member matching several kinds takes the first branch
 * shown, and an unmatched member falls under Methods.
 */
@file:JvmName("UmlTypeMemberKt")

package com.jetbrains.cidr.uml

internal val UmlTypeMember.category: UmlDiagramCategory
  get() = when (this) {
    is UmlTypeMember.Constructor -> UmlDiagramCategory.Constructors
    is UmlTypeMember.Method -> UmlDiagramCategory.Methods
    is UmlTypeMember.Property -> UmlDiagramCategory.Properties
    is UmlTypeMember.NestedType -> UmlDiagramCategory.NestedTypes
    else -> UmlDiagramCategory.Methods
  }
