// Stand-in for the IDE platform: an immutable completion item built step by step (each with* returns a copy).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiNamedElement;
import java.awt.Color;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private String lookupString;
  private Object object;
  private Set<String> allLookupStrings;
  private boolean caseSensitive = true;
  private InsertHandler<LookupElement> insertHandler;
  private final LookupElementPresentation presentation = new LookupElementPresentation();
  private LookupElementRenderer<LookupElement> renderer;

  private LookupElementBuilder(String lookupString, Object object) {
    this.lookupString = lookupString;
    this.object = object;
    this.allLookupStrings = Collections.singleton(lookupString);
    presentation.setItemText(lookupString);
  }

  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString, lookupString); }
  public static LookupElementBuilder create(Object object, String lookupString) { return new LookupElementBuilder(lookupString, object); }
  public static LookupElementBuilder create(PsiNamedElement element) { return new LookupElementBuilder(String.valueOf(element.getName()), element); }

  private LookupElementBuilder copy() {
    try {
      LookupElementBuilder b = (LookupElementBuilder)super.clone();
      LookupElementBuilder r = new LookupElementBuilder(lookupString, object);
      r.allLookupStrings = b.allLookupStrings; r.caseSensitive = b.caseSensitive; r.insertHandler = b.insertHandler; r.renderer = b.renderer;
      r.presentation.copyFrom(presentation);
      return r;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public String getLookupString() { return lookupString; }
  @Override public Set<String> getAllLookupStrings() { return allLookupStrings; }
  @Override public Object getObject() { return object; }
  @Override public boolean isCaseSensitive() { return caseSensitive; }
  public InsertHandler<LookupElement> getInsertHandler() { return insertHandler; }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElement> handler) { LookupElementBuilder b = copy(); b.insertHandler = (InsertHandler<LookupElement>)handler; return b; }
  public LookupElementBuilder withPresentableText(String text) { LookupElementBuilder b = copy(); b.presentation.setItemText(text); return b; }
  public LookupElementBuilder withIcon(Icon icon) { LookupElementBuilder b = copy(); b.presentation.setIcon(icon); return b; }
  public LookupElementBuilder bold() { return withBoldness(true); }
  public LookupElementBuilder withBoldness(boolean bold) { LookupElementBuilder b = copy(); b.presentation.setItemTextBold(bold); return b; }
  public LookupElementBuilder strikeout() { LookupElementBuilder b = copy(); b.presentation.setStrikeout(true); return b; }
  public LookupElementBuilder withStrikeoutness(boolean s) { LookupElementBuilder b = copy(); b.presentation.setStrikeout(s); return b; }
  public LookupElementBuilder withTypeText(String text) { LookupElementBuilder b = copy(); b.presentation.setTypeText(text); return b; }
  /**
   * The grayed flag is ignored here, while the platform shows the type text grayed when it is set.
   */
  public LookupElementBuilder withTypeText(String text, boolean grayed) { return withTypeText(text); }
  /**
   * The grayed flag is dropped in this stub, while the platform uses it to gray the type text.
   */
  public LookupElementBuilder withTypeText(String text, Icon icon, boolean grayed) { LookupElementBuilder b = copy(); b.presentation.setTypeText(text, icon); return b; }
  public LookupElementBuilder withTailText(String text) { LookupElementBuilder b = copy(); b.presentation.setTailText(text); return b; }
  public LookupElementBuilder withTailText(String text, boolean grayed) { LookupElementBuilder b = copy(); b.presentation.setTailText(text, grayed); return b; }
  public LookupElementBuilder appendTailText(String text, boolean grayed) { LookupElementBuilder b = copy(); b.presentation.appendTailText(text, grayed); return b; }
  public LookupElementBuilder withItemTextForeground(Color color) { LookupElementBuilder b = copy(); b.presentation.setItemTextForeground(color); return b; }
  public LookupElementBuilder withItemTextUnderlined(boolean u) { LookupElementBuilder b = copy(); b.presentation.setItemTextUnderlined(u); return b; }
  public LookupElementBuilder withLookupString(String s) { LookupElementBuilder b = copy(); Set<String> all = new LinkedHashSet<>(allLookupStrings); all.add(s); b.allLookupStrings = all; return b; }
  public LookupElementBuilder withLookupStrings(java.util.Collection<String> ss) { LookupElementBuilder b = copy(); Set<String> all = new LinkedHashSet<>(allLookupStrings); all.addAll(ss); b.allLookupStrings = all; return b; }
  @SuppressWarnings("unchecked")
  public LookupElementBuilder withRenderer(LookupElementRenderer<? super LookupElement> r) { LookupElementBuilder b = copy(); b.renderer = (LookupElementRenderer<LookupElement>)r; return b; }

  @Override
  public void handleInsert(InsertionContext context) {
    if (insertHandler != null) insertHandler.handleInsert(context, this);
  }

  @Override
  public void renderElement(LookupElementPresentation p) {
    p.copyFrom(presentation);
    if (renderer != null) renderer.renderElement(this, p);
  }

  @Override public boolean equals(Object o) { return o instanceof LookupElementBuilder && ((LookupElementBuilder)o).lookupString.equals(lookupString) && java.util.Objects.equals(((LookupElementBuilder)o).object, object); }
  @Override public int hashCode() { return lookupString.hashCode(); }
}
