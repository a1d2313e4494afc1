package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@code <Group>} of a workspace: a named folder of file references and groups. A group without a location
 * path is virtual: it only groups its children, and they are located relative to the group's own parent.
 */
public class XCWorkspaceGroupItem extends XCWorkspaceItem {
  @NotNull private final String myGroupName;
  @NotNull private final List<XCWorkspaceItem> myChildren = new ArrayList<>();

  public XCWorkspaceGroupItem(@NotNull XCWorkspaceFile workspaceFile,
                              @Nullable XCWorkspaceGroupItem parent,
                              @NotNull Location location,
                              @NotNull String name) {
    super(workspaceFile, parent, location);
    myGroupName = name;
  }

  public Icon getIcon() {
    return com.intellij.icons.AllIcons.Nodes.Folder;
  }

  @NotNull
  @Override
  public String getName() {
    return myGroupName.isEmpty() ? super.getName() : myGroupName;
  }

  public boolean isVirtual() {
    return myLocation.path.isEmpty() && myLocation.type != LocationType.SELF;
  }

  @Nullable
  @Override
  public File getFile() {
    if (isVirtual()) {
      XCWorkspaceItem parent = getParent();
      return parent != null ? parent.getFile() : super.getFile();
    }
    return super.getFile();
  }

  void addChild(@NotNull XCWorkspaceItem child) {
    myChildren.add(child);
  }

  @NotNull
  public List<XCWorkspaceItem> getChildren() {
    return Collections.unmodifiableList(myChildren);
  }

  @Override
  public String toString() {
    return "Group " + getName() + " " + myChildren;
  }
}
