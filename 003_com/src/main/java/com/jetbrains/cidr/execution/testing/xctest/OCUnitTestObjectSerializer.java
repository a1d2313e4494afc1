/*
 * Saves and restores unit-test scope objects with Kryo. The write and read methods handle the same
 * fields in the same order: the framework type, the test path, the focus flag, four test models,
 * the base scope element and finally the build targets. Subclasses decide how the build targets
 * are stored. registerSerializers installs custom serializers for the quick node data, group nodes
 * and models, so it has to run on the shared Kryo before any such model is written or read. Test
 * trees are written depth-first with a marker before each child, and they are rebuilt by giving
 * every new node its parent.
 */
package com.jetbrains.cidr.execution.testing.xctest;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.SortedList;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.testing.CidrTestInfoSerializer;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElementImpl;
import com.jetbrains.cidr.execution.testing.CidrTestScopeSerialization;
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsFramework;
import com.jetbrains.cidr.execution.testing.quick.OCQuickNodeData;
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModel;
import com.jetbrains.swift.psi.SwiftFile;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCUnitTestObjectSerializer implements CidrTestWithScopeElementsFramework.CidrTestScopeSerializer<OCUnitTestObject> {
  /**
   * One instance is reused for every call. Each read sets a new generator on it before it decodes
   * the scope element.
   */
  final CidrTestScopeSerialization.CidrTestWithScopeElementsSerializer myBaseSerializer =
    new CidrTestScopeSerialization.CidrTestWithScopeElementsSerializer();

  /**
   * The targets are the last field of each record. Whatever this writes has to be read back
   * exactly by readBuildTargets.
   */
  public abstract void writeBuildTargets(@NotNull Kryo kryo, @NotNull Output output, @NotNull Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> targets);

  @NotNull
  public abstract Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> readBuildTargets(@NotNull Kryo kryo, @NotNull Input input,
                                                                                                    @NotNull Project project);

  public void registerSerializers(@NotNull CidrTestInfoSerializer serializer) {
    Kryo kryo = serializer.getKryo();

    // Registering the class lets the framework type be written with writeClassAndObject and read
    // back by its registered ID.
    kryo.register(OCTestFrameworkTypes.class);

    // Kryo gives out registration IDs in the order classes are registered. The writing side and
    // the reading side must therefore call this in the same order.
    registerQuickSerializers(kryo);
  }

  private static void registerQuickSerializers(@NotNull Kryo kryo) {
    kryo.register(OCQuickNodeData.class, new SerializerNodeData<OCQuickNodeData>() {
      @Override
      protected OCQuickNodeData create(@NotNull String presentableName, @NotNull String methodName, @NotNull String description, @NotNull String id,
                                 boolean focused) {
        // The fifth constructor argument is not in the stream, so every restored node gets null
        // for it.
        return new OCQuickNodeData(presentableName, methodName, description, id, null, focused);
      }
    });

    // The generic tree logic in GroupNodeSerializer is reused here. Only the node constructors are
    // plugged in: groups become QuickGroupNode and leaves become QuickTestNode.
    kryo.register(OCQuickTestModel.QuickGroupNode.class,
                  new GroupNodeSerializer<OCQuickNodeData, OCQuickTestModel.QuickGroupNode>() {
                    @Override
                    protected OCQuickTestModel.QuickGroupNode createGroup(@Nullable OCQuickTestModel.QuickGroupNode parent,
                                                                          @NotNull OCQuickNodeData data,
                                                                          boolean sorted) {
                      return new OCQuickTestModel.QuickGroupNode(parent, data, sorted);
                    }

                    @Override
                    protected XCTestCommonTestModel.Node<OCQuickNodeData> createTest(@Nullable OCQuickTestModel.QuickGroupNode parent,
                                                                                     @NotNull OCQuickNodeData data) {
                      return new OCQuickTestModel.QuickTestNode(parent, data);
                    }
                  });

    kryo.register(OCQuickTestModel.class, new Serializer<OCQuickTestModel>() {
      @Override
      public void write(@NotNull Kryo kryo, @NotNull Output output, @NotNull OCQuickTestModel model) {
        output.writeString(model.getClassName());
        output.writeBoolean(model.isSortTests());
        // writeObject stores no class ID, so the read side must name QuickGroupNode explicitly.
        // Changing one side without the other breaks the format.
        kryo.writeObject(output, model.getRootNode());
      }

      @Override
      public OCQuickTestModel read(@NotNull Kryo kryo, @NotNull Input input, @NotNull Class<OCQuickTestModel> aClass) {
        String className = input.readString();
        boolean sortTests = input.readBoolean();
        OCQuickTestModel.QuickGroupNode rootNode = kryo.readObject(input, OCQuickTestModel.QuickGroupNode.class);
        return new OCQuickTestModel(className, sortTests, rootNode);
      }
    });
  }

  @Override
  public void write(@NotNull Kryo kryo, @NotNull Output output, @NotNull OCUnitTestObject testScope) {
    kryo.writeClassAndObject(output, testScope.getType());
    output.writeString(testScope.getTestPath());
    output.writeBoolean(testScope.getHasFocusedTests());
    // The four arguments are (true,false), (false,false), (true,true) and (false,true). read picks
    // them up in that order as the sorted, unsorted, sorted-filtered and unsorted-filtered models.
    // writeClassAndObject also stores the class, so any of these models may be null.
    kryo.writeClassAndObject(output, testScope.getTestModel(true, false));
    kryo.writeClassAndObject(output, testScope.getTestModel(false, false));
    kryo.writeClassAndObject(output, testScope.getTestModel(true, true));
    kryo.writeClassAndObject(output, testScope.getTestModel(false, true));

    myBaseSerializer.write(kryo, output, testScope.getScope());
    writeBuildTargets(kryo, output, testScope.getTargets());
  }

  @Nullable
  @Override
  public OCUnitTestObject read(@NotNull Kryo kryo, @NotNull Input input, @NotNull PsiFile psiFileWithTest) {
    OCTestFrameworkType type = (OCTestFrameworkType)kryo.readClassAndObject(input);

    String testPath = input.readString();
    boolean hasFocusedTests = input.readBoolean();
    XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData> testModelSorted =
      (XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData>)kryo.readClassAndObject(input);
    XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData> testModelUnsorted =
      (XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData>)kryo.readClassAndObject(input);
    XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData> testModelSortedFiltered =
      (XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData>)kryo.readClassAndObject(input);
    XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData> testModelUnsortedFiltered =
      (XCTestCommonTestModel<? extends XCTestCommonTestModel.NodeData>)kryo.readClassAndObject(input);

    // The generator captures the test path that was just read. The restored scope element reports
    // that stored path instead of working one out itself.
    myBaseSerializer.setGenerator(element -> new CidrTestScopeElementImpl.DefaultPropertiesGenerator((CidrTestScopeElementImpl)element) {
      @NotNull
      public String getTestPath() {
        return testPath;
      }
    });

    CidrTestScopeElement scopeElement = myBaseSerializer.read(kryo, input, psiFileWithTest);
    // If the base scope element cannot be restored, no object is built.
    if (scopeElement == null) return null;

    Project project = psiFileWithTest.getProject();
    Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> targets = readBuildTargets(kryo, input, project);

    // The Swift flag is not in the stream. It comes from the type of the PSI file the caller
    // passes in.
    return new OCUnitTestObject(type, testModelSorted, testModelUnsorted, testModelSortedFiltered, testModelUnsortedFiltered, targets,
                                psiFileWithTest instanceof SwiftFile, hasFocusedTests, scopeElement);
  }

  /**
   * Writes the five node fields in a fixed order and rebuilds them through the create hook.
   * Subclasses only decide which NodeData type to build.
   */
  public static abstract class SerializerNodeData<K extends XCTestCommonTestModel.NodeData> extends Serializer<K> {
    protected SerializerNodeData() {
    }

    @Override
    public void write(Kryo kryo, Output output, K nodeData) {
      output.writeString(nodeData.presentableName);
      output.writeString(nodeData.methodName);
      // A null description is written as an empty string, so it comes back as "" and still meets
      // the non-null contract of create.
      output.writeString(StringUtil.notNullize(nodeData.description));
      output.writeString(nodeData.id);
      output.writeBoolean(nodeData.focused);
    }

    @Override
    public K read(Kryo kryo, Input input, Class<K> aClass) {
      String presentableName = input.readString();
      String methodName = input.readString();
      String description = input.readString();
      String id = input.readString();
      boolean focused = input.readBoolean();

      return create(presentableName, methodName, description, id, focused);
    }

    protected abstract K create(@NotNull String presentableName, @NotNull String methodName, @NotNull String description,
                                @NotNull String id, boolean focused);
  }

  public static abstract class GroupNodeSerializer<K extends XCTestCommonTestModel.NodeData, G extends XCTestCommonTestModel.GroupNode<K>>
    extends Serializer<G> {
    /**
     * Markers written before each child. With them the reader knows whether to recurse into a
     * nested group or read a single leaf.
     */
    static final int GROUP = 0, TEST = 1;

    protected GroupNodeSerializer() {
    }

    @Override
    public void write(@NotNull Kryo kryo, @NotNull Output output, @NotNull G group) {
      kryo.writeClassAndObject(output, group.data);
      List<XCTestCommonTestModel.Node<K>> children = group.getChildren();
      // Whether the children list is a SortedList is stored as a flag. On read the flag is passed
      // to createGroup.
      final boolean isSorted = children instanceof SortedList;
      output.writeBoolean(isSorted);
      output.writeInt(children.size());
      // Each child is prefixed with a GROUP or TEST marker.
      for (XCTestCommonTestModel.Node<K> child : children) {
        if (child instanceof XCTestCommonTestModel.GroupNode) {
          output.writeInt(GROUP);
          // Nested groups are written inline by this same serializer, without a class ID, and the
          // read side mirrors that by recursing. For example, a root holding test a and group b,
          // where b holds test c, is written as: rootData, flag, 2, TEST, aData, GROUP, bData,
          // flag, 1, TEST, cData.
          write(kryo, output, (G)child);
        }
        else {
          output.writeInt(TEST);
          kryo.writeClassAndObject(output, child.data);
        }
      }
    }

    @Override
    public G read(@NotNull Kryo kryo, @NotNull Input input, @NotNull Class<G> aClass) {
      // The top-level group has no parent, so the recursion starts with null.
      return read(kryo, input, (G)null);
    }

    private G read(@NotNull Kryo kryo, @NotNull Input input, @Nullable G parent) {
      K data = (K)kryo.readClassAndObject(input);
      boolean sorted = input.readBoolean();
      // The group is created before its children are read, so each child can be given it as its
      // parent.
      G node = createGroup(parent, data, sorted);

      int childrenCount = input.readInt();
      for (int i = 0; i < childrenCount; i++) {
        int type = input.readInt();

        XCTestCommonTestModel.Node<K> child;
        // Any marker other than GROUP is treated as a leaf test.
        if (type == GROUP) {
          child = read(kryo, input, node);
        }
        else {
          K cd = (K)kryo.readClassAndObject(input);
          child = createTest(node, cd);
        }

        // Children are added in the same order they were written.
        node.addChild(child);
      }

      return node;
    }

    /**
     * Builds a group node from its parent, its data and the stored sorted flag. The parent is null
     * only for the root.
     */
    protected abstract G createGroup(@Nullable G parent, @NotNull K data, boolean sorted);

    /**
     * Builds a leaf node. Its parent is always the group that was just created during reading.
     */
    protected abstract XCTestCommonTestModel.Node<K> createTest(@NotNull G parent, @NotNull K data);
  }
}
