/*
 * A DOM wrapper for a connection in a XIB: the class attribute gives its kind, the label child
 * gives its name, and the source and destination children hold numeric refs.
 */
package com.jetbrains.cidr.xib.dom;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.cidr.xib.references.XIBActionReference;
import com.jetbrains.cidr.xib.references.XIBOutletReference;

import org.jetbrains.annotations.Nullable;

public abstract class IBConnection extends IBObject {
  public enum ConnectionType {
    OUTLET,
    ACTION,
  }

  @Nullable
  public ConnectionType getType() {
    GenericAttributeValue<String> ibClass = getIBClass();
    // Any class value lacking the OutletConnection substring counts as an action; only a missing
    // attribute or value yields null.
    return ibClass != null && ibClass.getValue() != null
           ? ibClass.getValue().indexOf("OutletConnection") != -1
             ? ConnectionType.OUTLET
             : ConnectionType.ACTION
           : null;
  }

  public PsiElement getConnectionNameElement() {
    return getChildValueWithKey("label");
  }

  private static int parseRefAttribute(XmlTag tag) {
    if (tag != null) {
      final String ref = tag.getAttributeValue("ref");
      if (ref != null) {
        // A missing tag or ref attribute gives INT_NOT_FOUND instead.
        return Integer.parseInt(ref);
      }
    }
    return INT_NOT_FOUND;
  }

  public int getSourceRef() {
    return parseRefAttribute(findTagWithKeyAttribute("source"));
  }

  public int getDestinationRef() {
    return parseRefAttribute(findTagWithKeyAttribute("destination"));
  }


  @Override
  public PsiReference getPsiReference(PsiElement context) {
    // Unlike the base class, a non-matching context returns null here without asking the parent; a
    // null type falls through to an outlet reference.
    if (check(context, getConnectionNameElement())) {
      return getType() == ConnectionType.ACTION
             ? new XIBActionReference(context)
             : new XIBOutletReference(context);
    }
    return null;
  }
}
