/*
 * Shows the dialog in which the user picks Swift members to override or implement, built from the
 * candidates of an override/implement context. The list shown is always recomputed from the
 * context's sorted candidates through two filters. The show-all flag hides implement candidates
 * when off, and the optional-members checkbox hides optional candidates when unchecked. The
 * checkbox, a toolbar toggle and the dialog title all follow the show-all flag through setShowAll.
 * When the toggle is offered, its state is saved per project on OK and read back as the starting
 * state next time, and member text is shortened for display by dropping types.
 */
package com.jetbrains.swift.lang.generate;

import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.MemberChooser;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.IdeActions;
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
    private final SwiftOverrideImplementContext myContext;
    private final Project myProject;
    /**
     * True only when the context is not implement-only and at least one candidate is an implement
     * item. It decides whether the toggle exists, whether the preference is read and saved, and
     * which title is used.
     */
    private final boolean myShowAllAction;
    /**
     * When false, implement candidates are filtered out and the optional checkbox is hidden.
     */
    private boolean myShowAll;

    /**
     * Project-level property key holding the last show-all state, stored as the string form of a
     * boolean.
     */
    private static final String COMBINED_OVERRIDE_IMPLEMENT = "OverrideImplement.combined";

    /**
     * Defaults to true when nothing is stored, so a fresh project shows override and implement
     * candidates together; the action handler also reads it to decide whether to fall back to
     * implement-only.
     */
    public static boolean isCombinedOverrideImplementEnabled(@NotNull Project project) {
        return PropertiesComponent.getInstance(project).getBoolean(COMBINED_OVERRIDE_IMPLEMENT, true);
    }
    protected final JCheckBox myShowOptional;

    public SwiftMemberChooser(@NotNull SwiftOverrideImplementContext context) {
        super(false, true, context.getFile().getProject(), false, null, null);
        myContext = context;
        myProject = context.getFile().getProject();
        myShowOptional = createShowOptional();
        // Assigned before init() so the dialog built there includes the optional-members checkbox.
        myOptionControls = new JComponent[]{myShowOptional};
        myShowAllAction = !context.isImplementOnly() && context.getSortedCandidates().stream().anyMatch(SwiftMemberChooserObject::isImplement);
        // Without a toggle every candidate is shown; with one, the saved preference decides. The
        // list is filled here before init() runs.
        setShowAll(!myShowAllAction || isCombinedOverrideImplementEnabled(myProject));
        init();

        // In implement-only mode every candidate that passes the filters starts selected.
        if (context.isImplementOnly()) {
            selectElements(getFilteredElements());
        }
    }

    @NotNull
    private NonFocusableCheckBox createShowOptional() {
        final NonFocusableCheckBox showOptional = new NonFocusableCheckBox();
        List<SwiftMemberChooserObject> candidates = myContext.getSortedCandidates();
        final long optionalCount = candidates.stream().filter(SwiftMemberChooserObject::isOptional).count();

        // When every candidate is optional, unchecking would filter out the whole list, so the box
        // is forced on and disabled. An empty candidate list also lands here, since a count of 0
        // equals a size of 0.
        if (optionalCount == myContext.getSortedCandidates().size()) {
            showOptional.setSelected(true);
            showOptional.setEnabled(false);
            showOptional.setText(SwiftBundle.message("override.implement.show.only.optional.members"));
        } else if (optionalCount > 1) {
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
        // Toggling the box refilters the list against its new state.
        showOptional.addItemListener(e -> updateElements());
        // Lets an ampersand in the label text mark the mnemonic key.
        DialogUtil.registerMnemonic(showOptional, '&');
        return showOptional;
    }

    private void updateShowOptional() {
        // The checkbox is visible only while all candidates are shown.
        myShowOptional.setVisible(myShowAll);
    }

    /**
     * Keeps the context's sort order. For example, with show-all off and the box unchecked, a list
     * of an override, an implement and an optional override yields just the first.
     */
    private SwiftMemberChooserObject[] getFilteredElements() {
        Stream<SwiftMemberChooserObject> elements = myContext.getSortedCandidates().stream();

        if (!myShowAll)
            elements = elements.filter(e -> !e.isImplement());

        if (!myShowOptional.isSelected())
            elements = elements.filter(e -> !e.isOptional());

        return elements.toArray(SwiftMemberChooserObject[]::new);
    }

    private void updateChooserTitle() {
        // Implement-only wins. Otherwise the combined title appears only when the toggle exists
        // and is on, and the override title covers every other case.
        setTitle(myContext.isImplementOnly() ? SwiftBundle.message("override.implement.elements.to.implement.chooser.title") :
                 (myShowAllAction && myShowAll) ? SwiftBundle.message("override.implement.elements.to.override.implement.chooser.title") :
                 SwiftBundle.message("override.implement.elements.to.override.chooser.title"));
    }


    @Override
    protected boolean supportsNestedContainers() {
        return true;
    }

    @Override
    protected boolean isContainerNode(MemberChooserObject key) {
        // Type symbols act as containers, so nested types group their members in the tree. The
        // cast assumes every key is a SwiftMemberChooserObject.
        SwiftMemberSymbol symbol = ((SwiftMemberChooserObject)key).getSymbol();
        return symbol instanceof SwiftTypeSymbol;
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
        if (myShowAllAction) {
            // Saved only on OK and only when the toggle was offered, so cancelling keeps the
            // previous preference.
            PropertiesComponent.getInstance(myProject).setValue(COMBINED_OVERRIDE_IMPLEMENT, String.valueOf(myShowAll));
        }
    }

    @NotNull
    @Override
    protected String convertElementText(@NotNull String elementText) {
        // If a colon appears before any opening parenthesis, keep only the text before that colon.
        String descriptor = elementText;
        // The match is greedy, so it ends at the last colon with no '(' before it. 'var x: Int'
        // gives 'var x', and 'a: B: C' gives 'a: B'.
        Pattern p = Pattern.compile("^[^(]+:");
        Matcher m = p.matcher(elementText);
        if (m.find()) {
            descriptor = elementText.substring(0, m.end()-1);
        }
        else {
            // Otherwise drop the return type after the last " ->" and strip the parameter types.
            int arrow = elementText.lastIndexOf(" ->");
            // For example 'foo(a: Int) -> Bool' becomes 'foo(a: Int)' before types are stripped;
            // text without an arrow is stripped as it is.
            if (arrow >= 0) {
                descriptor = elementText.substring(0, arrow);
            }
            descriptor = stripTypes(descriptor);
        }
        return descriptor;
    }

    @NotNull
    private static String stripTypes(@NotNull String descriptor) {
        // Removes type names from the element descriptor
        // Before: name(p1: T1, p2: T2)
        // After:  name(p1:p2:)
        // Only the text after each colon is removed; the parameter names before the colons are kept
        Pattern p = Pattern.compile("\\(\\S+:"); // check that there are parentheses with at least one parameter
        Matcher m = p.matcher(descriptor);
        // A call with no parameters such as 'foo()' does not match and is returned unchanged.
        if (m.find()) {
            int argStart = m.end();
            // Each match marks the end of one parameter's type: either a label that follows ', '
            // or the closing parenthesis at the very end.
            Pattern p2 = Pattern.compile("(?<=, )\\S+:|\\)$");
            Matcher m2 = p2.matcher(descriptor);
            int offset = 0;
            // Trace for 'foo(a: Int, b: String)': argStart begins at 6, after 'a:'. The match 'b:'
            // at 12 removes ' Int, ', giving 'foo(a:b: String)'. Next, ')' at 15 removes '
            // String', giving 'foo(a:b:)', and a search from 9 finds nothing.
            while (m2.find(argStart)) {
                descriptor = new StringBuilder(descriptor).replace(argStart, m2.start(), "").toString();
                offset = m2.start() - argStart;
                // offset is the number of characters just removed. It shifts the match end back
                // onto the shortened string, and the matcher is rebuilt because the text changed.
                argStart = m2.end() - offset;
                m2 = p2.matcher(descriptor);
            }
        }
        return descriptor;
    }

    private void updateElements() {
        // Rebuilds the tree from the filtered candidates on every filter change.
        resetElements( getFilteredElements(), null, true);
    }

    public boolean isShowAllAction() {
        return myShowAllAction;
    }

    public boolean isShowAll() {
        return myShowAll;
    }

    /**
     * Every change of the flag goes through here, from the constructor and from the toolbar
     * toggle, so the list, title and checkbox visibility stay in step.
     */
    public void setShowAll(boolean show) {
        myShowAll = show;
        updateElements();
        updateChooserTitle();
        updateShowOptional();
    }

    /**
     * Toolbar toggle whose state lives in the dialog's myShowAll rather than in the action.
     */
    private final class OverrideAndImplementAction extends ToggleAction {
        private OverrideAndImplementAction() {
            super(SwiftBundle.message("override.implement.show.members.to.implement.title"),
                  SwiftBundle.message("override.implement.show.members.to.implement.title"),
                  AllIcons.General.Show_to_implement);

            // Alt+I, and whatever the active keymap binds to Override Methods, both toggle it
            // while the member tree has focus.
            registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK)),
                                      myTree);
            registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts(IdeActions.ACTION_OVERRIDE_METHODS), myTree);
        }

        @Override
        public boolean isSelected(@NotNull AnActionEvent e) {
            return myShowAll;
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            // The update may run on a background thread because isSelected only reads a field.
            return ActionUpdateThread.BGT;
        }

        @Override
        public void setSelected(@NotNull AnActionEvent e, boolean state) {
            setShowAll(state);
        }

    }
}
