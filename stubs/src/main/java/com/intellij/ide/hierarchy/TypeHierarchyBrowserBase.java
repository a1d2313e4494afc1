// Stand-in for the IDE platform: the type hierarchy's kinds of trees (both ways, supertypes, subtypes).
package com.intellij.ide.hierarchy;

public abstract class TypeHierarchyBrowserBase {
  public static String getTypeHierarchyType() { return "Class {0}"; }
  public static String getSupertypesHierarchyType() { return "Supertypes of {0}"; }
  public static String getSubtypesHierarchyType() { return "Subtypes of {0}"; }
}
