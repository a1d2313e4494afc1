/*
 * Shows a dialog for choosing Swift members to override or implement, built from the context's
 * sorted candidates. The rows shown are recomputed by getFilteredElements from two switches. The
 * first is myShowAll, which lets in members to implement and is flipped by a toolbar toggle. The
 * second is the optional-members check box, which lets in optional members. Changing either switch
 * rebuilds the list, and setShowAll also refreshes the title and the check box's visibility. The
 * toggle's state is saved per project on OK and read back as the starting state next time, while
 * convertElementText shortens each row's label.
 */
package com.jetbrains.swift.lang.generate;

import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.MemberChooser;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.NonFocusableCheckBox;
import com.intellij.util.ui.DialogUtil;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementContext;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public class SwiftMemberChooser extends MemberChooser<SwiftMemberChooserObject> {

  /**
   * Per-project property key for the toggle state; isCombinedOverrideImplementEnabled reads it
   * with a default of true.
   */
  private static final String COMBINED_OVERRIDE_IMPLEMENT  = "OverrideImplement.combined";
  private final SwiftOverrideImplementContext myContext;
  private final Project myProject;
  private final boolean myShowAllAction;
  /**
   * When false, members flagged isImplement are hidden and the optional check box is made
   * invisible.
   */
  private boolean myShowAll;
  protected final JCheckBox myShowOptional;

  public SwiftMemberChooser(@NotNull SwiftOverrideImplementContext context) {
    super(false, true, context.getFile().getProject(), false, null, null);
    myContext = context;
    myProject = context.getFile().getProject();
    // Must be assigned before setShowAll below, because setShowAll reaches getFilteredElements,
    // which reads this check box.
    myShowOptional = createShowOptional();
    myOptionControls = new JComponent[] { myShowOptional };
    // The toggle is only worth offering when hiding implement members would hide something, and
    // never in implement-only mode.
    myShowAllAction = !context.isImplementOnly() &&
                      context.getSortedCandidates().stream().anyMatch(SwiftMemberChooserObject::isImplement);
    // Without a toggle there is no way to reveal hidden members, so everything is shown; otherwise
    // the saved preference decides.
    setShowAll(!myShowAllAction || isCombinedOverrideImplementEnabled(myProject));
    init();
    // In implement-only mode every row that passes the filters starts out selected.
    if (context.isImplementOnly()) {
      selectElements(getFilteredElements());
    }
  }

  public static boolean isCombinedOverrideImplementEnabled(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(COMBINED_OVERRIDE_IMPLEMENT, true);
  }

  @NotNull
  private NonFocusableCheckBox createShowOptional() {
    NonFocusableCheckBox showOptional = new NonFocusableCheckBox();
    List<SwiftMemberChooserObject> candidates = myContext.getSortedCandidates();
    long optionalCount = candidates.stream().filter(SwiftMemberChooserObject::isOptional).count();
    // An empty candidate list also lands here (0 equals 0), giving a checked but disabled box.
    if (optionalCount == myContext.getSortedCandidates().size()) {
      showOptional.setSelected(true);
      showOptional.setEnabled(false);
      showOptional.setText(SwiftBundle.message("override.implement.show.only.optional.members"));
    }
    else if (optionalCount > 1) {
      showOptional.setEnabled(true);
      showOptional.setText(SwiftBundle.message("override.implement.show.optional.members", optionalCount));
    }
    else if (optionalCount == 1) {
      showOptional.setEnabled(true);
      showOptional.setText(SwiftBundle.message("override.implement.show.optional.member"));
    }
    else {
      showOptional.setEnabled(false);
      showOptional.setText(SwiftBundle.message("override.implement.show.no.optional.members"));
    }
    // Each check or uncheck refilters the list at once.
    showOptional.addItemListener(e -> {
      updateElements();
    });
    // Lets an '&' in the bundle text mark the box's keyboard mnemonic.
    DialogUtil.registerMnemonic(showOptional, '&');
    return showOptional;
  }


  private void updateShowOptional() {
    myShowOptional.setVisible(myShowAll);
  }

  private SwiftMemberChooserObject[] getFilteredElements() {
    Stream<SwiftMemberChooserObject> elements = myContext.getSortedCandidates().stream();
    // Implement members are dropped only while the combined view is off.
    if (!myShowAll) {
      elements = elements.filter(e -> !e.isImplement());
    }
    if (!myShowOptional.isSelected()) {
      elements = elements.filter(e -> !e.isOptional());
    }

    return elements.toArray(SwiftMemberChooserObject[]::new);
  }

  private void updateChooserTitle() {
    // Implement-only wins; otherwise the combined title needs both an offered toggle and the
    // toggle being on.
    setTitle(myContext.isImplementOnly() ? SwiftBundle.message("elements.to.implement.chooser.title")
                                         : myShowAllAction && myShowAll ? SwiftBundle.message("elements.to.override.implement.chooser.title")
                                                                        : SwiftBundle.message("elements.to.override.chooser.title"));
  }

  /**
   * Indicates whether nesting should be supported in the member chooser.
   *
   * @return whether nesting should be supported in the member chooser.
   */
  protected boolean supportsNestedContainers() {
    return true;
  }

  /**
   * Determines whether the specified element is a container.
   *
   * @param key an element in the member chooser.
   * @return whether the specified element is a container.
   */
  protected boolean isContainerNode(final MemberChooserObject key) {
    final SwiftMemberSymbol symbol = ((SwiftMemberChooserObject)key).getSymbol();
    // Type symbols become expandable nodes, since supportsNestedContainers returns true.
    return symbol instanceof SwiftTypeSymbol;
  }


  private class OverrideAndImplementAction extends ToggleAction {
    private OverrideAndImplementAction() {
      super(SwiftBundle.message("show.implement.action.title"), SwiftBundle.message("show.implement.action.title"),
            AllIcons.General.Show_to_implement);
      // Alt+I, plus whatever the active keymap binds to OverrideMethods, toggles the view while
      // the tree has focus.
      registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK)), myTree);
      registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("OverrideMethods"), myTree);
    }

    @Override
    public boolean isSelected(AnActionEvent event) {
      return myShowAll;
    }

    @Override
    public void setSelected(AnActionEvent event, boolean sel) {
      setShowAll(sel);
    }
  }

  @Override
  protected void fillToolbarActions(DefaultActionGroup group) {
    super.fillToolbarActions(group);
    if (myShowAllAction) {
      group.add(new OverrideAndImplementAction());
    }
  }

  @Override
  protected void doOKAction() {
    super.doOKAction();
    // store the combined override/implement flag only when the toggle action is offered
    if (myShowAllAction) {
      // Saved as "true" or "false", which getBoolean in isCombinedOverrideImplementEnabled parses
      // back.
      PropertiesComponent.getInstance(myProject).setValue(COMBINED_OVERRIDE_IMPLEMENT, String.valueOf(myShowAll));
    }
  }

  @NotNull
  protected String convertElementText(@NotNull String text) {
    // Property ("name: Type"): keep only the name before the colon
    Matcher m = Pattern.compile("^[^(]+:").matcher(text);
    // Because [^(] cannot cross '(', only text with a colon before any parenthesis matches:
    // "count: Int" gives end just past the colon, and minus one leaves "count"; "foo(a: Int) ->
    // Int" falls to the else branch.
    if (m.find()) {
      text = text.substring(0, m.end() - 1);
    }
    else {
      // Drops the return type, so "foo(a: Int) -> Int" becomes "foo(a: Int)".
      int i = text.lastIndexOf(" ->");
      if (i >= 0) {
        text = text.substring(0, i);
      }
      text = stripTypes(text);
    }

    return text;
  }

  // Reduces a signature such as "foo(a: Int, b: String)" to "foo(a:b:)"
  @NotNull
  private static String stripTypes(@NotNull String text) {
    Pattern pattern = Pattern.compile("\\(\\S+:");
    Matcher parenMatcher = pattern.matcher(text);
    // Matches only when the token right after '(' ends in ':'; "foo()" or a first parameter
    // written as two words is returned unchanged.
    if (parenMatcher.find()) {
      int start = parenMatcher.end();
      // Each later label is recognised by the ", " before it, and the closing ')' ends the last
      // parameter.
      Pattern paramPattern = Pattern.compile("(?<=, )\\S+:|\\)$");
      Matcher paramMatcher = paramPattern.matcher(text);
      // Trace for "foo(a: Int, b: String)": start is 6, " Int, " is removed up to "b:", giving
      // "foo(a:b: String)"; start moves to 8, " String" is removed up to ')', giving "foo(a:b:)";
      // then start 9 equals the length and find fails.
      while (paramMatcher.find(start)) {
        text = new StringBuilder(text).replace(start, paramMatcher.start(), "").toString();
        int replaced = paramMatcher.start() - start;
        start = paramMatcher.end() - replaced;
        // A new matcher is needed because the text it was built on has just been replaced.
        paramMatcher = paramPattern.matcher(text);
      }
    }
    return text;
  }

  private void updateElements() {
    // Rebuilds the tree from the current switch states.
    resetElements(getFilteredElements(), null, true);
  }

  public boolean isShowAllAction() {
    return myShowAllAction;
  }

  public boolean isShowAll() {
    return myShowAll;
  }

  public void setShowAll(boolean showAll) {
    // Stored first because each update below reads myShowAll.
    myShowAll = showAll;
    updateElements();
    updateChooserTitle();
    updateShowOptional();
  }
}
