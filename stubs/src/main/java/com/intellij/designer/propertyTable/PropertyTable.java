// Stand-in for the IDE platform's UI designer: the property table. It lists the properties of the shown containers
// (those every container has, by name), under their groups when groups are shown (groups ordered by the table's
// comparator, properties by name when sorted), a property's children below it while it is expanded; column 0 holds
// the name (or the group), column 1 the text the property's renderer shows for its value. Editing a value cell puts
// the property's editor there; its commit sets the value (through doSetValue) and the rows are read again.
package com.intellij.designer.propertyTable;

import com.intellij.designer.model.ErrorInfo;
import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.Property;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ThrowableRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public abstract class PropertyTable extends JBTable {
  private final List<Object> myRows = new ArrayList<>();
  private final Set<String> myExpanded = new HashSet<>();
  private List<? extends PropertiesContainer> myContainers = Collections.emptyList();
  private boolean mySorted;
  private boolean myShowGroups;
  private String[] myColumnNames = {"Property", "Value"};
  private PropertyEditor myEditor;

  public PropertyTable() {
    setModel(new AbstractTableModel() {
      @Override public int getRowCount() { return myRows.size(); }
      @Override public int getColumnCount() { return 2; }
      @Override public String getColumnName(int column) { return myColumnNames[column]; }
      @Override public boolean isCellEditable(int row, int column) { return column == 1 && myRows.get(row) instanceof Property; }
      @Override public Object getValueAt(int row, int column) { return cellText(row, column); }
      @Override public void setValueAt(Object value, int row, int column) { setPropertyValue(row, value); }
    });
  }

  protected abstract boolean doSetValue(ThrowableRunnable<Exception> runnable);

  protected abstract boolean doRestoreDefault(ThrowableRunnable<Exception> runnable);

  protected abstract List<ErrorInfo> getErrors(PropertiesContainer container);

  protected abstract TextAttributesKey getErrorAttributes(HighlightSeverity severity);

  protected Comparator<String> getGroupComparator() {
    return String.CASE_INSENSITIVE_ORDER;
  }

  public void setSorted(boolean sorted) { mySorted = sorted; }

  public void setShowGroups(boolean showGroups) { myShowGroups = showGroups; }

  public void setColumnNames(String... names) { myColumnNames = names; }

  /** Shows the properties of the containers; the rows are built again. */
  public void update(List<? extends PropertiesContainer> containers, Property initialSelection) {
    myContainers = containers;
    fillRows();
  }

  /** Shows or hides the children of the property in the row (as a click on its expand arrow does). */
  public void setExpanded(int row, boolean expanded) {
    Property property = getPropertyAt(row);
    if (property == null) return;
    if (expanded) myExpanded.add(path(property));
    else myExpanded.remove(path(property));
    fillRows();
  }

  /** The property in the row; null for a group row. */
  public Property getPropertyAt(int row) {
    Object item = myRows.get(row);
    return item instanceof Property ? (Property)item : null;
  }

  /** Sets the property in the row to its default (as the table's Restore Default does). */
  public void restoreDefaultValue(int row) {
    Property property = getPropertyAt(row);
    if (property == null || myContainers.isEmpty()) return;
    boolean done = doRestoreDefault(() -> {
      for (PropertiesContainer container : myContainers) property.setDefaultValue(container);
    });
    if (done) fillRows();
  }

  @Override
  public boolean editCellAt(int row, int column, EventObject e) {
    Property property = column == 1 ? getPropertyAt(row) : null;
    if (property == null || myContainers.isEmpty()) return false;
    PropertyEditor editor = property.getEditor();
    if (editor == null) return false;
    removeEditor();
    PropertiesContainer container = myContainers.get(0);
    Object value;
    try {
      value = property.getValue(container);
    }
    catch (Exception ex) {
      return false;
    }
    PropertyEditor.Listener listener = new PropertyEditor.Listener() {
      @Override
      public void valueCommitted(PropertyEditor source, boolean continueEditing, boolean closeEditorOnError) {
        try {
          setPropertyValue(row, source.getValue());
        }
        catch (Exception ex) {
          // the editor's value can't be had: the edit ends without a change
        }
        finishEditing(source, this);
      }

      @Override
      public void editingCanceled(PropertyEditor source) {
        finishEditing(source, this);
      }
    };
    editor.addPropertyEditorListener(listener);
    myEditor = editor;
    editorComp = editor.getComponent(container, null, value, null);
    editingRow = row;
    editingColumn = column;
    return true;
  }

  /** The editor of the cell being edited; null when none is. */
  public PropertyEditor getCurrentEditor() {
    return myEditor;
  }

  @Override
  public void removeEditor() {
    myEditor = null;
    editorComp = null;
    editingRow = -1;
    editingColumn = -1;
  }

  @Override
  public boolean isEditing() {
    return editorComp != null;
  }

  private void finishEditing(PropertyEditor editor, PropertyEditor.Listener listener) {
    editor.removePropertyEditorListener(listener);
    if (myEditor == editor) removeEditor();
  }

  private void setPropertyValue(int row, Object value) {
    Property property = getPropertyAt(row);
    if (property == null) return;
    boolean done = doSetValue(() -> {
      for (PropertiesContainer container : myContainers) property.setValue(container, value);
    });
    if (done) fillRows();
  }

  private Object cellText(int row, int column) {
    Object item = myRows.get(row);
    if (!(item instanceof Property)) return column == 0 ? item : null;
    Property property = (Property)item;
    if (column == 0) return property.getName();
    try {
      PropertiesContainer container = myContainers.get(0);
      JComponent component = property.getRenderer().getComponent(container, null, property.getValue(container), false, false);
      if (component instanceof JLabel) return ((JLabel)component).getText();
      if (component instanceof JTextComponent) return ((JTextComponent)component).getText();
      return component.toString();
    }
    catch (Exception e) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private void fillRows() {
    myRows.clear();
    List<Property> properties = new ArrayList<>();
    if (!myContainers.isEmpty()) {
      for (Object each : myContainers.get(0).getProperties()) {
        Property property = (Property)each;
        boolean everywhere = true;
        for (PropertiesContainer other : myContainers) {
          boolean found = false;
          for (Object p : other.getProperties()) found |= ((Property)p).getName().equals(property.getName());
          everywhere &= found;
        }
        if (everywhere) properties.add(property);
      }
    }
    if (mySorted) properties.sort(Comparator.comparing(Property::getName, String.CASE_INSENSITIVE_ORDER));
    if (myShowGroups) {
      Map<String, List<Property>> groups = new LinkedHashMap<>();
      for (Property property : properties) {
        String group = property.getGroup();
        groups.computeIfAbsent(group == null ? "" : group, g -> new ArrayList<>()).add(property);
      }
      List<String> names = new ArrayList<>(groups.keySet());
      names.sort(getGroupComparator());
      for (String name : names) {
        if (!name.isEmpty()) myRows.add(name);
        for (Property property : groups.get(name)) addRow(property);
      }
    }
    else {
      for (Property property : properties) addRow(property);
    }
    ((AbstractTableModel)getModel()).fireTableDataChanged();
  }

  @SuppressWarnings("unchecked")
  private void addRow(Property property) {
    myRows.add(property);
    if (!myExpanded.contains(path(property)) || myContainers.isEmpty()) return;
    for (Object child : property.getChildren(myContainers.get(0))) addRow((Property)child);
  }

  private static String path(Property property) {
    return property.getParent() == null ? property.getName() : path(property.getParent()) + "/" + property.getName();
  }
}
