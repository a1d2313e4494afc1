/*
 * Builds a supertypes tree for a C++ struct or class, with the given struct as the base root node.
 * For each node, buildChildren takes the struct's symbol, resolves each declared base class type,
 * and turns every struct symbol of a resolved struct type into its definition element. Each
 * element becomes a non-base child descriptor. Base types that do not resolve to struct types, and
 * symbols whose located definition is not an OCStruct, are dropped.
 */
package com.jetbrains.objc.hierarchy;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCStruct;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCStructSuperTypesHierarchyTreeStructure extends HierarchyTreeStructure {
  public OCStructSuperTypesHierarchyTreeStructure(Project project, OCStruct clazz) {
    super(project, new OCClassHierarchyNodeDescriptor<OCStruct>(project, null, clazz, true));
  }

  @NotNull
  @Override
  protected Object[] buildChildren(@NotNull HierarchyNodeDescriptor nodeDescriptor) {
    OCStruct type = ((OCClassHierarchyNodeDescriptor<OCStruct>)nodeDescriptor).getType();
    List<OCStruct> structs = new ArrayList<OCStruct>();
    // Without a symbol the node gets no children, and an empty array is returned.
    OCStructSymbol symbol = type.getSymbol();
    if (symbol != null) {
      for (OCType baseType : symbol.getBaseCppClasses(OCResolveContext.forSymbol(symbol, myProject))) {
        baseType = baseType.resolve(OCResolveContext.forSymbol(symbol, myProject));
        if (baseType instanceof OCStructType) {
          for (OCStructSymbol cppClass : ((OCStructType)baseType).getStructs()) {
            // A forward declaration is swapped for its definition symbol when one exists;
            // otherwise the predefinition itself is located.
            if (cppClass.isPredefinition()) {
              OCSymbol definition = cppClass.getDefinitionSymbol();
              if (definition != null) {
                cppClass = (OCStructSymbol)definition;
              }
            }
            PsiElement declaration = cppClass.locateDefinition(myProject);
            if (declaration instanceof OCStruct) {
              structs.add((OCStruct)declaration);
            }
          }
        }
      }
    }
    HierarchyNodeDescriptor[] children = new HierarchyNodeDescriptor[structs.size()];
    for (int i = 0; i < children.length; i++) {
      children[i] = new OCClassHierarchyNodeDescriptor<OCStruct>(myProject, nodeDescriptor, structs.get(i), false);
    }
    return children;
  }
}
