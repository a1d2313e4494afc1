/*
 * Builds a two-pane chooser with categories on the left and the chosen category's templates on the
 * right, plus a description and icon panel under the templates. Selecting a category hands its
 * wrapper to a consumer, which swaps the template list's model. Each category's model is built
 * once, cached, and paired with the last selected row. A selection change updates the detail view
 * at once, or through a 200 ms one-shot timer once a saved selection has been restored. storeState
 * saves the panel size and both selections' stored strings, and the constructor reads them back.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.DimensionService;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullProducer;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply only the two property keys; T is the template type handed back by
 * getSelectedTemplateAndPlatform.
 */
public abstract class XcodeTemplateTypeComponent<T extends XcodeTemplate> extends JPanel {
    /**
     * One size key is shared by every subclass, so all wizards built on this panel reuse the same
     * saved dimensions.
     */
    private static final String SIZE_KEY = "NewXcodeProjectWizard";
    private CategoriesComponent categoriesComponent;
    private TemplatesComponent<T> templatesComponent;

    /**
     * The provider is called once, so the category list is fixed for the life of the panel.
     */
    public XcodeTemplateTypeComponent(@NotNull NotNullProducer<List<CategoryWrapper>> templateProvider) {
        setLayout(new BorderLayout());
        final Splitter splitter = new Splitter(false);
        // Categories get 30% of the width and templates the rest.
        splitter.setProportion(0.3f);
        templatesComponent = new TemplatesComponent<T>();
        // Building the categories component selects row 0 of a non-empty list right away, which
        // calls this consumer synchronously, so templatesComponent must already be assigned above.
        categoriesComponent = new CategoriesComponent(templateProvider.produce(), new Consumer<CategoryWrapper>() {
            @Override
            public void consume(CategoryWrapper category) {
                templatesComponent.selectCategory(category);
            }
        });
        splitter.setFirstComponent(categoriesComponent);
        splitter.setSecondComponent(templatesComponent);
        add(splitter, BorderLayout.CENTER);

        // Left and right arrows move keyboard focus between the two lists; the focus request is
        // posted to the event queue by addAction.
        templatesComponent.addAction(KeyEvent.VK_LEFT, new Runnable() {
            @Override
            public void run() {
                categoriesComponent.getList().requestFocus();
            }
        });

        categoriesComponent.addAction(KeyEvent.VK_RIGHT, new Runnable() {
            @Override
            public void run() {
                templatesComponent.getList().requestFocus();
            }
        });

        restoreLayout();
    }

    /**
     * Stored strings come from the wrappers' stored values; a list with nothing selected stores
     * null.
     */
    public void storeState() {
        DimensionService.getInstance().setSize(SIZE_KEY, getSize());
        PropertiesComponent properties = PropertiesComponent.getInstance();
        properties.setValue(getLeftStateKey(), categoriesComponent.getSelectedItemString());
        properties.setValue(getRightStateKey(), templatesComponent.getSelectedItemString());
    }

    /**
     * Separate keys per subclass keep each wizard's remembered selections apart.
     */
    @NotNull
    protected abstract String getLeftStateKey();

    @NotNull
    protected abstract String getRightStateKey();

    /**
     * With no saved size the panel asks for 600x400.
     */
    private void restoreLayout() {
        Dimension dimension = DimensionService.getInstance().getSize(SIZE_KEY);
        setPreferredSize(dimension == null ? new Dimension(600, 400) : dimension);
        // Restoring the categories first matters: their setSelectedIndex fires before enableTimer,
        // so the consumer swaps the template model synchronously and the saved template name is
        // then searched in the restored category's list. Without a saved value, categories fall
        // back to row 1 and templates to row 0.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                PropertiesComponent properties = PropertiesComponent.getInstance();
                categoriesComponent.restoreSelection(properties.getValue(getLeftStateKey()), 1);
                templatesComponent.restoreSelection(properties.getValue(getRightStateKey()), 0);
            }
        });
    }

    /**
     * Returns null while no template row is selected.
     */
    @Nullable
    public Pair<T, ApplePlatform> getSelectedTemplateAndPlatform() {
        return templatesComponent.getSelectedTemplateAndPlatform();
    }

    /**
     * Exposes the template list itself, not its surrounding panel.
     */
    public JComponent getTemplatesComponent() {
        return templatesComponent.getList();
    }


    /**
     * Keeps one list model per visited category, so switching back shows the same rows with the
     * row that was selected before.
     */
    private static class TemplatesComponent<T> extends SomeComponent {

        /**
         * Keys are CategoryWrapper instances; neither wrapper class overrides equals or hashCode,
         * so lookups go by identity. The Integer is the row to select when the category is shown
         * again.
         */
        private Map<Object, Pair<DefaultListModel, Integer>> templatesByCategory = new HashMap<Object, Pair<DefaultListModel, Integer>>();
        /**
         * Category whose model is on display; rememberSelection writes its current row back into
         * the map before a swap.
         */
        private Object selectedCategory;
        private JEditorPane descriptionPane;
        private JLabel iconLabel;

        private TemplatesComponent() {
            setBorder(IdeBorderFactory.createBorder());
            _buildList();
            JBScrollPane scroll = new JBScrollPane(getList());
            scroll.setBorder(null);
            add(scroll, BorderLayout.CENTER);

            JPanel lowerPanel = new JPanel(new BorderLayout());
            lowerPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 0, 0, 0, UIUtil.getBorderColor()),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)
            ));
            JPanel descriptionPanel = new JPanel(new BorderLayout());
            // Starts with an empty body until a template is selected.
            descriptionPane = new JEditorPane("text/html", wrapHtml(null));
            descriptionPane.setEditable(false);
            descriptionPane.setBackground(UIUtil.getPanelBackground());
            descriptionPanel.add(descriptionPane, BorderLayout.CENTER);

            iconLabel = new JLabel();
            JPanel labelWrap = new JPanel();
            labelWrap.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
            labelWrap.setLayout(new BoxLayout(labelWrap, BoxLayout.Y_AXIS));
            labelWrap.add(iconLabel);
            labelWrap.add(Box.createVerticalGlue());
            descriptionPanel.add(labelWrap, BorderLayout.WEST);

            lowerPanel.add(descriptionPanel, BorderLayout.CENTER);
            add(lowerPanel, BorderLayout.SOUTH);
        }

        /**
         * The small label font goes in as a CSS declaration ahead of the body, and the description
         * is XML-escaped so it shows as text; null gives an empty body.
         */
        private static String wrapHtml(String description) {
            return String.format("<html>%s<body style=\"font-family: sans-serif;\">%s</body></html>",
                    UIUtil.getCssFontDeclaration(UIUtil.getFont(UIUtil.FontSize.SMALL, UIUtil.getLabelFont())),
                    description == null ? "" : StringUtil.escapeXml(description)
            );
        }

        @Override
        protected MyList buildList() {
            // Starts with an empty model, so _buildList selects nothing; selectCategory installs
            // the real models.
            return new MyList(new DefaultListModel<Object>());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TemplateWrapper selectedValue = (TemplateWrapper)getList().getSelectedValue();
            if (selectedValue != null) {
                XcodeTemplate template = selectedValue.getTemplate();
                descriptionPane.setText(wrapHtml(template.getDescription()));
                iconLabel.setIcon(template.getIcon());
                revalidate();
                repaint();
                UIUtil.scrollListToVisibleIfNeeded(getList());
            }
        }

        /**
         * Example: in category A with row 3 chosen, switching to a new B stores (modelA, 3),
         * builds B and selects 0; switching back stores B's row, reinstalls modelA and selects 3.
         * Selecting the category already shown changes nothing.
         */
        public void selectCategory(CategoryWrapper category) {
            Pair<DefaultListModel, Integer> pair = templatesByCategory.get(category);
            if (pair != null) {
                MyList list = getList();
                if (list.getModel() != pair.getFirst()) {
                    // Must run before setModel, because afterwards getSelectedIndex would read the
                    // new model's selection.
                    rememberSelection();
                    list.setModel(pair.getFirst());
                    // Setting a model clears the list's selection, so the remembered row is
                    // applied explicitly afterwards.
                    list.setSelectedIndex(pair.getSecond());
                    selectedCategory = category;
                }
            }
            else {
                DefaultListModel model = new DefaultListModel();
                // Templates come already sorted by display name from CategoryWrapper, so rows
                // appear in that order.
                for (XcodeTemplate template : category.getTemplates()) {
                    model.addElement(new TemplateWrapper(template, category.getPlatform()));
                }
                rememberSelection();
                templatesByCategory.put(category, Pair.create(model, 0));
                MyList list = getList();
                list.setModel(model);
                list.setSelectedIndex(0);
                selectedCategory = category;
            }
        }

        /**
         * Does nothing before the first category is shown or if that category has no cached model.
         */
        private void rememberSelection() {
            if (selectedCategory != null) {
                Pair<DefaultListModel, Integer> pair = templatesByCategory.get(selectedCategory);
                if (pair != null) {
                    templatesByCategory.put(selectedCategory, Pair.create(pair.getFirst(), getList().getSelectedIndex()));
                }
            }
        }

        @Nullable
        public Pair<T, ApplePlatform> getSelectedTemplateAndPlatform() {
            TemplateWrapper template = (TemplateWrapper)getList().getSelectedValue();
            // The cast to T is unchecked; it relies on the subclass's categories holding templates
            // of type T.
            return template == null ? null : Pair.create((T) template.getTemplate(), template.getPlatform());
        }
    }


    /**
     * Lists the categories and passes the selected one to the consumer.
     */
    private static class CategoriesComponent extends SomeComponent {

        private List<CategoryWrapper> categories;
        private Consumer<CategoryWrapper> consumer;

        private CategoriesComponent(@NotNull List<CategoryWrapper> categories, @NotNull Consumer<CategoryWrapper> consumer) {
            // The consumer and categories are assigned before _buildList, since building reads the
            // categories and selecting row 0 reaches actionPerformed synchronously.
            this.consumer = consumer;
            this.categories = categories;
            _buildList();
            JBScrollPane scroll = new JBScrollPane(getList());
            add(scroll);
        }

        @Override
        protected MyList buildList() {
            return new MyList(createListModel());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object selectedValue = getList().getSelectedValue();
            // Only CategoryWrapper values reach the consumer; an empty selection gives null and is
            // skipped.
            if (selectedValue instanceof CategoryWrapper) {
                consumer.consume((CategoryWrapper)selectedValue);
            }
        }

        private ListModel createListModel() {
            DefaultListModel model = new DefaultListModel<Object>();
            for (CategoryWrapper category : categories) {
                model.addElement(category);
            }
            return model;
        }
    }

    /**
     * A fixed cell height of -1 makes each row size itself from its renderer, so rows with
     * different borders can differ in height.
     */
    private static class MyList extends JBList {

        private MyList(ListModel model) {
            super(model);
            setCellRenderer(new MyListCellRenderer());
            setFixedCellHeight(-1);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         * One renderer instance draws every cell; the two fields set while configuring a cell are
         * read back when that same cell is painted.
         */
        private static class MyListCellRenderer extends DefaultListCellRenderer {
            private boolean separator;
            private boolean notFirstRow;

            @Override
            protected void paintComponent(Graphics g) {
                if (separator) {
                    // Separator rows get a header-style background before the label text is
                    // painted, and the header call is told whether the row is the first one.
                    UIUtil.drawHeader(g, 0, getWidth(), getHeight(), true, notFirstRow);
                }
                super.paintComponent(g);
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                notFirstRow = index > 0;
                // Every element must be a CellWrapper, or this cast throws.
                CellWrapper<?> wrapper = (CellWrapper<?>)value;
                boolean isSeparator = wrapper.isSeparator();

                setIcon(wrapper.getIcon());
                // The superclass clears the icon when given a String value, so the icon is set
                // again on the returned component below.
                JComponent component = (JComponent)super.getListCellRendererComponent(list, wrapper.getDisplayString(), index, isSelected, cellHasFocus);
                if (component instanceof JLabel) {
                    ((JLabel)component).setIcon(wrapper.getIcon());
                }

                // Colours depend only on selection, not on whether the list has focus.
                component.setForeground(UIUtil.getListForeground(isSelected));
                component.setBackground(UIUtil.getListBackground(isSelected));
                // Separator rows are bold with a narrow side inset; ordinary rows are indented 10
                // pixels on each side.
                if (isSeparator) {
                    component.setFont(UIUtil.getListFont().deriveFont(Font.BOLD));
                    component.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
                    separator = true;
                }
                else {
                    component.setFont(UIUtil.getListFont());
                    component.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
                    separator = false;
                }

                return component;
            }
        }
    }

    /**
     * Holds the list, the keyboard bindings and selection restore shared by both panes; subclasses
     * react to changes in actionPerformed.
     */
    private abstract static class SomeComponent extends JPanel implements ActionListener {
        /**
         * Calls this component's actionPerformed 200 ms after the last restart; it is set to fire
         * only once in the constructor.
         */
        final Timer myUpdateTimer = UIUtil.createNamedTimer("Xcode template update", 200, this);
        private boolean timerEnabled = false;
        private MyList list;

        private SomeComponent() {
            setLayout(new BorderLayout());
            myUpdateTimer.setRepeats(false);
        }

        /**
         * Subclass constructors call this once their own fields are set, because buildList can
         * read them, as CategoriesComponent's model does.
         */
        protected void _buildList() {
            list = buildList();
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Until a selection has been restored, changes are handled at once; afterwards
                    // bursts of changes are merged into one update by the timer.
                    if (timerEnabled) {
                        myUpdateTimer.restart();
                    } else {
                        actionPerformed(null);
                    }
                }
            });

            // On a non-empty model this fires the listener synchronously, before the constructor
            // returns.
            if (list.getModel().getSize() > 0) {
                list.setSelectedIndex(0);
            }
        }

        /**
         * Binds the key with no modifiers while the list has focus; the action name comes from the
         * key code, so binding the same key again replaces the earlier action.
         */
        public void addAction(int keyCode, final Runnable runnable) {
            MyList list = getList();
            final String actionName = "ACTION_" + Integer.toString(keyCode);
            list.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(keyCode, 0), actionName);
            list.getActionMap().put(actionName, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(runnable);
                }
            });
        }

        public MyList getList() {
            return list;
        }

        protected abstract MyList buildList();

        /**
         * Returns the wrapper's stored string, or null when nothing is selected.
         */
        @Nullable
        public String getSelectedItemString() {
            Object selected = getList().getSelectedValue();
            return selected instanceof CellWrapper ? ((CellWrapper<?>)selected).storeValue() : null;
        }

        public void enableTimer() {
            timerEnabled = true;
        }

        /**
         * Example: a saved "X" found at row 4 selects row 4 and enables the timer. A saved value
         * not found leaves the selection and the timer untouched, with no fallback to the default.
         * A null value selects defaultIndex only if the model has that many rows, so a default of
         * 1 in a single-row list does nothing.
         */
        public void restoreSelection(@Nullable String selectedItem, int defaultIndex) {
            MyList list = getList();
            ListModel model = list.getModel();
            if (selectedItem != null) {
                for (int i = 0; i < model.getSize(); i++) {
                    Object element = model.getElementAt(i);
                    if (element instanceof CellWrapper && selectedItem.equals(((CellWrapper<?>)element).storeValue())) {
                        list.setSelectedIndex(i);
                        enableTimer();
                        return;
                    }
                }
            }
            else if (model.getSize() > defaultIndex && model.getElementAt(defaultIndex) instanceof CellWrapper) {
                list.setSelectedIndex(defaultIndex);
                enableTimer();
            }
        }
    }

    /**
     * Splits the text shown in a row from the string persisted and compared when a selection is
     * restored.
     */
    public static abstract class CellWrapper<T> {
        private final boolean separator;

        @NotNull
        private final String displayString;

        @NotNull
        private final String storedValue;

        public CellWrapper(@NotNull String displayString, @NotNull String storeValue, boolean separator) {
            this.displayString = displayString;
            storedValue = storeValue;
            this.separator = separator;
        }

        public boolean isSeparator() {
            return separator;
        }

        /**
         * No icon by default; TemplateWrapper returns its template's icon.
         */
        @Nullable
        public Icon getIcon() {
            return null;
        }

        @NotNull
        public String getDisplayString() {
            return displayString;
        }

        @NotNull
        public String storeValue() {
            return storedValue;
        }
    }

    public static class CategoryWrapper extends CellWrapper {
        @NotNull
        private final ApplePlatform platform;

        @NotNull
        private final List<XcodeTemplate> templates;

        public CategoryWrapper(@NotNull String displayString, @NotNull String storeValue, @NotNull ApplePlatform platform,
                               @NotNull List<? extends XcodeTemplate> templates, boolean separator)
        {
            super(displayString, storeValue, separator);
            this.platform = platform;
            // The templates are copied before sorting, so the caller's list keeps its order.
            List<XcodeTemplate> list = new ArrayList<XcodeTemplate>(templates);
            Collections.sort(list, new Comparator<XcodeTemplate>() {
                @Override
                public int compare(XcodeTemplate o1, XcodeTemplate o2) {
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                    return o1.getDisplayName().compareTo(o2.getDisplayName());
                }
            });
            this.templates = list;
        }

        @NotNull
        public ApplePlatform getPlatform() {
            return platform;
        }

        @NotNull
        public List<XcodeTemplate> getTemplates() {
            return templates;
        }
    }

    public static class TemplateWrapper extends CellWrapper {
        @NotNull
        private final XcodeTemplate template;

        @NotNull
        private final ApplePlatform platform;

        public TemplateWrapper(@NotNull XcodeTemplate template, @NotNull ApplePlatform platform) {
            // The display name is also the stored value, so a restored template is matched by name
            // and the first row with that name is selected.
            super(template.getDisplayName(), template.getDisplayName(), false);
            this.template = template;
            this.platform = platform;
        }

        @NotNull
        public XcodeTemplate getTemplate() {
            return template;
        }

        @NotNull
        public ApplePlatform getPlatform() {
            return platform;
        }

        @Override
        public Icon getIcon() {
            return template.getIcon();
        }
    }

}
