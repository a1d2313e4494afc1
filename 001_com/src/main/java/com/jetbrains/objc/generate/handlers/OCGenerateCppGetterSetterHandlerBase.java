/*
 * Generates C++ accessor member functions for fields of a struct chosen by the user, as text to
 * insert into that struct's definition. consumeParent keeps only struct containers as possible
 * parents. getElementsToModify picks the struct's definition, or the current file if none is
 * found, as the single edit target. getInsertText then writes a const getter and/or a setter for
 * each field, as the context's needGetter/needSetter decide, and wraps the result in visibility
 * labels so the new members are public.
 */
package com.jetbrains.objc.generate.handlers;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.generate.actions.OCCppClassTextActionHandlerBase;
import com.jetbrains.objc.generate.actions.OCGenerateGetterSetterContext;
import com.jetbrains.cidr.lang.refactoring.OCNameSuggester;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCVisibility;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeNameVisitor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class OCGenerateCppGetterSetterHandlerBase extends OCCppClassTextActionHandlerBase<OCStructSymbol, OCDeclaratorSymbol, OCGenerateGetterSetterContext> {
  @Override
  protected String getChooserTitle() {
    // The subclass's action title completes the prompt, for example "Select Fields to Generate
    // Setters".
    return "Select Fields to " + getActionTitle();
  }

  @Override
  protected void consumeParent(List<OCStructSymbol> result, OCMembersContainer container) {
    // Any container that is not a struct is skipped, so only struct symbols can become the parent
    // of the generated members.
    if (container instanceof OCStructSymbol) {
      result.add((OCStructSymbol)container);
    }
  }

  @Override
  protected Pair<List<PsiElement>, Integer> getElementsToModify(OCGenerateGetterSetterContext info) {
    // When no definition can be located, the containing file of the invocation context becomes the
    // edit target instead.
    PsiElement definition = info.getParent().locateDefinition(info.getContext().getProject());
    return new Pair<List<PsiElement>, Integer>(Collections.singletonList(definition != null ? definition : info.getContext().getContainingFile()), 0);
  }

  @Nullable
  @Override
  protected String getInsertText(PsiElement anchor,
                                 PsiElement in,
                                 List<OCDeclaratorSymbol> toSelect,
                                 OCGenerateGetterSetterContext info) {
    final StringBuilder result = new StringBuilder();
    final int insertionAnchor = getInsertPosition(anchor, 0, in, toSelect, info);
    // The visibility in force at the insertion offset decides whether an access label is needed
    // before and after the generated code.
    final OCVisibility insertLocationVisibility = getVisibilityAtOffset(anchor, insertionAnchor);
    if (insertLocationVisibility != OCVisibility.PUBLIC) result.append("public:");
    for (final OCDeclaratorSymbol field : toSelect) {
      // This one type serves as both the getter's return type and the setter's parameter type.
      final OCType qualifiedType = getParamReturnType(field.getType(), info.getContext());
      if (info.needGetter(field)) {
        /*
        OCType getFieldName() const;
         */
        final OCFunctionType getterType = new OCFunctionType(qualifiedType, Collections.<OCType>emptyList());
        result.append(qualifiedType.getBestNameInContext(info.getContext())).append(' ').append(OCNameSuggester.getCppGetterName(field));
        // The empty parameter list is rendered here, and the const qualifier and body follow it.
        new OCTypeNameVisitor(info.getContext()).appendFunctionSignature(getterType, result, true, null);
        result.append("const {\nreturn ").append(field.getName()).append(";\n}\n");
      }
      if (info.needSetter(field)) {
        /*
        void setFieldName(OCType fieldName);
        */
        final String fieldNameSawOff = OCNameSuggester.getCppFieldNameWithoutPrefixAndSuffix(field);
        final OCFunctionType setterType = new OCFunctionType(OCVoidType.instance(), Collections.singletonList(qualifiedType), Collections.singletonList(fieldNameSawOff));
        result.append("void ").append(OCNameSuggester.getCppSetterName(field));
        new OCTypeNameVisitor(info.getContext()).appendFunctionSignature(setterType, result, true, null);
        result.append("{\n");
        // If stripping changed nothing, the parameter shadows the field, so the assignment is
        // qualified: field x in struct S gives "S::x = x;".
        if (fieldNameSawOff.equals(field.getName())) result.append(info.getParent().getName()).append("::");
        result.append(field.getName()).append(" = ").append(fieldNameSawOff).append(";\n}\n");
      }
    }
    // The original access label is written again after the accessors, so that members following
    // the insertion point keep their visibility.
    if (insertLocationVisibility != OCVisibility.PUBLIC && needRestoreVisibility(anchor, insertionAnchor)) {
      result.append(insertLocationVisibility).append(":\n");
    }
    return result.toString();
  }
}
