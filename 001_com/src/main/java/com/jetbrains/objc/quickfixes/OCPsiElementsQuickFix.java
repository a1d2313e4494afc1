/*
 * Base quick fix that keeps the PSI elements it acts on as smart pointers, so they can be found
 * again after edits. processElements and getElements resolve each pointer and drop those whose
 * element is gone. isAvailable builds on processElements.
 */
package com.jetbrains.objc.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.quickfixes.OCQuickFix;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class OCPsiElementsQuickFix extends OCQuickFix {
  /**
   * One smart pointer per wrapped element, in the order given; a pointer stays in the list after
   * its element is gone.
   */
  protected List<SmartPsiElementPointer> myElementPointers;

  protected OCPsiElementsQuickFix(Collection<? extends PsiElement> elements) {
    myElementPointers = new ArrayList<>();
    // A null collection leaves the list empty, and null entries are skipped; with no pointers the
    // fix reports itself unavailable.
    if (elements != null) {
      myElementPointers = new ArrayList<>(elements.size());
      for (final PsiElement element : elements) {
        if (element != null) {
          myElementPointers.add(SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element));
        }
      }
    }
  }

  protected OCPsiElementsQuickFix(PsiElement... elements) {
    myElementPointers = new ArrayList<>();
    for (PsiElement element : elements) {
      myElementPointers.add(SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element));
    }

  }

  @Override
  public boolean isAvailable() {
    // Array so the anonymous processor can record that it saw a live element; if every pointer is
    // stale, processElements returns true but this stays false.
    final boolean[] exists = {false};
    if (!processElements(new Processor<PsiElement>() {
      @Override
      public boolean process(PsiElement psiElement) {
        exists[0] = true;
        return OCCodeInsightUtil.isValid(psiElement);
      }
    })) {
      return false;
    }
    return exists[0];
  }

  protected boolean processElements(Processor<PsiElement> processor) {
    for (SmartPsiElementPointer pointer : myElementPointers) {
      PsiElement element = pointer.getElement();
      // Stale pointers are skipped; the loop stops at the first element the processor rejects.
      if (element != null && !processor.process(element)) {
        return false;
      }
    }
    return true;
  }

  public List<? extends PsiElement> getElements() {
    List list = new ArrayList();
    for (SmartPsiElementPointer pointer : myElementPointers) {
      PsiElement element = pointer.getElement();
      if (element != null) {
        list.add(element);
      }
    }
    return list;
  }
}
