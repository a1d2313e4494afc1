/*
 * Resolves a JSON string literal in an asset catalog contents file to the file of that name in the
 * same directory as the contents file. The `true` passed to the base constructor marks the
 * reference as soft, so a name that does not resolve is not reported as an error, and no
 * completion variants are offered.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl.psi;

import com.intellij.json.psi.JsonLiteral;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.ArrayUtil;
import com.jetbrains.cidr.xcode.model.xcassets.impl.AssetCatalogUtils;
import com.jetbrains.cidr.xcode.model.xcassets.psi.AssetCatalogImageReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogImageReferenceImpl extends PsiReferenceBase<JsonLiteral> implements AssetCatalogImageReference {
  public AssetCatalogImageReferenceImpl(@NotNull final JsonLiteral expression) {
    super(expression, true);
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    final JsonLiteral expression = getElement();
    // The contents file's parent directory is where the name is looked up; it is null when the
    // file has no parent directory.
    final PsiDirectory imageSet = expression.getContainingFile().getParent();
    final String expressionString = AssetCatalogUtils.expressionString(expression);
    // Resolves to null when the literal yields no string or there is no directory.
    return expressionString != null && imageSet != null ? imageSet.findFile(expressionString) : null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Nullable
  @Override
  public PsiElement getElementToDelete() {
    // Deleting through this reference removes the literal's enclosing element, not just the value.
    return getElement().getParent();
  }
}
