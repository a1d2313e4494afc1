/*
 * Finds the class that owns an outlet named in a storyboard connection: the customClass attribute
 * of the tag two levels above the connection tag that holds the attribute value. Resolution is
 * limited to properties and instance variables.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SBOutletReference extends SBConnectionReference {
  public SBOutletReference(PsiElement element) {
    super(element);
  }

  @Override
  public List<Class<? extends OCSymbol>> getResolveImage() {
    return OUTLET_RESOLVE_IMAGE;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  @Nullable
  protected String whereToSearchMember() {
    final XmlAttribute attribute = (XmlAttribute)((XmlAttributeValue)getElement()).getParent();
    // Climbs from the connection tag to its parent and then its grandparent. A missing tag at
    // either step, or a missing customClass, yields null.
    final XmlTag objectTag = attribute.getParent().getParentTag();
    if (objectTag == null) return null;
    final XmlTag objectRecord = objectTag.getParentTag();
    if (objectRecord == null) return null;
    return objectRecord.getAttributeValue("customClass");
  }
}
