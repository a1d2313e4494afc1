// Stand-in for the IDE platform: a dialog to choose members (no screen here: the selection is what was set).
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;

public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  protected T[] myElements;
  protected JComponent[] myOptionControls;
  protected final JTree myTree = new JTree();
  private final boolean allowEmptySelection;
  protected final List<T> mySelectedElements = new ArrayList<>();

  public MemberChooser(T[] elements, boolean allowEmptySelection, boolean allowMultiSelection, Project project,
                       JComponent headerPanel, JComponent[] optionControls) {
    super(project, true);
    myElements = elements;
    myOptionControls = optionControls;
    this.allowEmptySelection = allowEmptySelection;
  }

  public MemberChooser(T[] elements, boolean allowEmptySelection, boolean allowMultiSelection, Project project) {
    this(elements, allowEmptySelection, allowMultiSelection, project, null, null);
  }

  protected MemberChooser(boolean allowEmptySelection, boolean allowMultiSelection, Project project, boolean isInsertOverrideVisible,
                          JComponent headerPanel, JComponent[] optionControls) {
    super(project, true);
    this.allowEmptySelection = allowEmptySelection;
    myOptionControls = optionControls;
  }

  public MemberChooser(T[] elements, boolean allowEmptySelection, boolean allowMultiSelection, Project project, boolean isInsertOverrideVisible) {
    this(elements, allowEmptySelection, allowMultiSelection, project);
  }

  @Override
  protected JComponent createCenterPanel() {
    // An empty panel: no member tree is built here, unlike the platform's dialog.
    return new JPanel();
  }

  protected void fillToolbarActions(DefaultActionGroup group) {
  }

  /** Whether members can sit under containers nested in other containers. */
  protected boolean supportsNestedContainers() {
    return false;
  }

  protected boolean isContainerNode(com.intellij.codeInsight.generation.MemberChooserObject key) {
    return false;
  }

  /** The text shown for a member in the tree. */
  protected String convertElementText(String elementText) {
    return elementText;
  }

  public void resetElements(T[] elements) {
    resetElements(elements, null, false);
  }

  public void resetElements(T[] elements, java.util.Comparator<T> sortComparator, boolean restoreSelectedElements) {
    myElements = elements;
    // The comparator is ignored and the elements keep their order; the platform sorts the rebuilt
    // tree with it.
    if (!restoreSelectedElements) mySelectedElements.clear();
  }

  public void selectElements(ClassMember[] elements) {
    // Any given member becomes the selection, even one not among the offered elements; the
    // platform selects only members that have a node in its tree.
    mySelectedElements.clear();
    for (ClassMember m : elements) {
      @SuppressWarnings("unchecked") T t = (T)m;
      mySelectedElements.add(t);
    }
  }

  /** All members offered (the host's user chooses from these). */
  public T[] getAllElements() {
    return myElements;
  }

  public List<T> getSelectedElements() {
    return mySelectedElements;
  }

  public T[] getSelectedElements(T[] a) {
    return mySelectedElements.toArray(a);
  }

  public boolean isAllowEmptySelection() { return allowEmptySelection; }

}
