package com.jetbrains.cidr.execution.build;

import com.intellij.ide.errorTreeView.ErrorTreeElement;
import com.intellij.ide.errorTreeView.ErrorTreeElementKind;
import com.intellij.ide.errorTreeView.ErrorViewStructure;
import com.intellij.ide.errorTreeView.GroupingElement;
import com.intellij.ide.errorTreeView.NavigatableMessageElement;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.pom.Navigatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Messages tree of an Xcode build as its build log fills it: each message under its parent message (a section of
 * the log: a target, a step), grouped by its file on request. The filter mode decides which messages the tree shows:
 * a section still running is always shown, a closed one only when it holds a message the mode shows.
 */
public class XcodeBuildErrorViewStructure extends ErrorViewStructure {
  public enum FilterMode {AllMessages, IssuesOnly, ErrorsOnly}

  private final Map<BuildMessage, ErrorTreeElement> myElements = new HashMap<>();
  private final Map<Object, List<ErrorTreeElement>> myChildren = new HashMap<>();
  private final Set<ErrorTreeElement> mySections = new HashSet<>();
  private final Set<ErrorTreeElement> myClosedSections = new HashSet<>();
  private final List<ErrorTreeElement> myWarnings = new ArrayList<>();
  private FilterMode myFilterMode = FilterMode.AllMessages;
  private final Project myProject;

  public XcodeBuildErrorViewStructure(Project project) {
    super(project, false);
    myProject = project;
  }

  /** Adds the message; the elements whose nodes changed (the new one, a new file group, the parent). */
  public @NotNull List<ErrorTreeElement> addNavigatableMessage(@NotNull BuildMessage message, @Nullable BuildMessage parentMessage,
                                                               boolean groupByFiles) {
    List<ErrorTreeElement> changed = new ArrayList<>();
    Object parent = parentMessage != null && myElements.containsKey(parentMessage) ? myElements.get(parentMessage) : getRootElement();
    if (parent instanceof ErrorTreeElement) changed.add((ErrorTreeElement)parent);
    GroupingElement group = null;
    if (groupByFiles && !message.isGroup && message.sourcePath != null) {
      for (ErrorTreeElement each : children(parent)) {
        if (each instanceof GroupingElement && message.sourcePath.equals(((GroupingElement)each).getName())) group = (GroupingElement)each;
      }
      if (group == null) {
        group = new GroupingElement(message.sourcePath, null, LocalFileSystem.getInstance().findFileByPath(message.sourcePath));
        children(parent).add(group);
        changed.add(group);
      }
      parent = group;
    }
    List<String> text = new ArrayList<>();
    text.add(message.title);
    if (message.text != null && !message.text.isEmpty()) text.addAll(List.of(message.text.split("\n")));
    // a message of a file navigates to its place (its start, else the file)
    VirtualFile file = message.sourcePath == null ? null : LocalFileSystem.getInstance().findFileByPath(message.sourcePath);
    Navigatable navigatable = file == null ? new Navigatable() { } : message.start == null ? new OpenFileDescriptor(myProject, file)
                              : new OpenFileDescriptor(myProject, file, message.start.line, message.start.column);
    NavigatableMessageElement element = new NavigatableMessageElement(
      ErrorTreeElementKind.convertMessageFromCompilerErrorType(message.category), group, text.toArray(new String[0]), navigatable,
      null, null);
    children(parent).add(element);
    myElements.put(message, element);
    if (message.isGroup) mySections.add(element);
    if (element.getKind() == ErrorTreeElementKind.WARNING) myWarnings.add(element);
    changed.add(element);
    return changed;
  }

  /** A message of xcodebuild's text output: under the node of its group (its file), made at its first message, or under the root. */
  @Override
  public void addNavigatableMessage(@Nullable String groupName, @NotNull NavigatableMessageElement element) {
    Object parent = getRootElement();
    if (groupName != null) {
      parent = children(parent).stream().filter(each -> each instanceof GroupingElement && groupName.equals(((GroupingElement)each).getName()))
        .findFirst().orElseGet(() -> {
          GroupingElement group = new GroupingElement(groupName, null, LocalFileSystem.getInstance().findFileByPath(groupName));
          children(getRootElement()).add(group);
          return group;
        });
    }
    children(parent).add(element);
    if (element.getKind() == ErrorTreeElementKind.WARNING) myWarnings.add(element);
  }

  public void closeSection(@NotNull BuildMessage sectionMessage) {
    ErrorTreeElement section = myElements.get(sectionMessage);
    if (section != null) myClosedSections.add(section);
  }

  public @NotNull List<ErrorTreeElement> getWarningsOnly() {
    return myWarnings;
  }

  public @NotNull FilterMode getFilterMode() {
    return myFilterMode;
  }

  public void setFilterMode(@NotNull FilterMode filterMode) {
    myFilterMode = filterMode;
  }

  @Override
  public Object[] getChildElements(Object element) {
    return children(element).stream().filter(this::isShown).toArray();
  }

  private boolean isShown(ErrorTreeElement element) {
    if (myFilterMode == FilterMode.AllMessages || shownByMode(element.getKind())) return true;
    if (mySections.contains(element) && !myClosedSections.contains(element)) return true;
    return myChildren.getOrDefault(element, List.of()).stream().anyMatch(this::isShown);
  }

  private boolean shownByMode(ErrorTreeElementKind kind) {
    return kind == ErrorTreeElementKind.ERROR || myFilterMode == FilterMode.IssuesOnly && kind == ErrorTreeElementKind.WARNING;
  }

  private List<ErrorTreeElement> children(Object parent) {
    return myChildren.computeIfAbsent(parent, key -> new ArrayList<>());
  }
}
