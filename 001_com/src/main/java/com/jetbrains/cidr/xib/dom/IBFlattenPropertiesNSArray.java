/*
 * Lists the first text node of every direct child of an array object, in document order.
 */
package com.jetbrains.cidr.xib.dom;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;

import java.util.ArrayList;
import java.util.List;

public abstract class IBFlattenPropertiesNSArray extends IBObject {
  public List<PsiElement> getStrings() {
    XmlTag tag = getXmlTag();
    List<PsiElement> res = new ArrayList<>();
    for (XmlTag subTag : tag.getSubTags()) {
      if (subTag.getName().equals("string")) {
        XmlText[] textElements = subTag.getValue().getTextElements();
        // An empty string tag also yields null, so indexes stay aligned when IBRecordsGroup pairs
        // two such arrays.
        res.add(textElements.length > 0 ? textElements[0] : null);
      }
      else {
        // non-string entry: keep its position in the list
        res.add(null);
      }
    }
    return res;
  }
}
