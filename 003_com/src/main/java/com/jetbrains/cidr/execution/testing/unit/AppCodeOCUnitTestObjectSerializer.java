/*
 * Extends the OCUnit test serializer so that saved test information can carry Swift Package
 * Manager targets and Kiwi test trees through Kryo. registerSerializers adds registrations on top
 * of the base ones, including custom serializers for Kiwi node data, Kiwi group nodes and the Kiwi
 * model. writeBuildTargets and readBuildTargets work as a pair: targets are written as a Swift
 * package target id, as a set of project-path and target-id string pairs, or as an empty set.
 * Reading resolves these against the project's current Swift package workspace or Xcode model, and
 * targets that can no longer be found are dropped rather than failing the read.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.testing.CidrTestInfoSerializer;
import com.jetbrains.cidr.execution.testing.OCTestUtil;
import com.jetbrains.cidr.execution.testing.kiwi.OCKiwiTestModel;
import com.jetbrains.cidr.execution.testing.kiwi.OCKiwiTestNodeData;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObjectSerializer;
import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// AppCode-specific extension of the OCUnitTestObjectSerializer,
// adds support for the Swift / SwiftPackageManager build targets
// and the Kiwi testing framework.
final class AppCodeOCUnitTestObjectSerializer extends OCUnitTestObjectSerializer {
  @Override
  public void registerSerializers(@NotNull CidrTestInfoSerializer serializer) {
    // The superclass registrations run first; Kryo gives classes registered without an explicit id
    // the next free id, so changing the order of these calls changes the stored format.
    super.registerSerializers(serializer);
    Kryo kryo = serializer.getKryo();
    kryo.register(OCTestUtil.FrameworkType.class);
    // The target id gets its own serializer, and writeBuildTargets relies on it when it writes a
    // Swift package target with writeClassAndObject.
    kryo.register(SwiftPackageManagerTargetId.class, SwiftPackageManagerTargetId.KryoSerializer.INSTANCE);
    registerKiwiSerializers(kryo);
  }

  private static void registerKiwiSerializers(@NotNull Kryo kryo) {
    kryo.register(OCKiwiTestNodeData.class, new SerializerNodeData<OCKiwiTestNodeData>() {
      // Carries the base method name from read to create: read fills it before delegating, so
      // create sees the value of the node being read; the field lives on the single registered
      // serializer instance, so each read overwrites it.
      private String myBaseMethodName;

      @Override
      public void write(@NotNull Kryo kryo, @NotNull Output output, @NotNull OCKiwiTestNodeData nodeData) {
        // The base method name is written ahead of the fields the base serializer writes, and read
        // must consume it in that same order.
        output.writeString(nodeData.baseMethodName);
        super.write(kryo, output, nodeData);
      }

      @Override
      public OCKiwiTestNodeData read(@NotNull Kryo kryo,
                                     @NotNull Input input,
                                     @NotNull Class<OCKiwiTestNodeData> type) {
        // This must come before super.read, because create runs during that call and takes the
        // base method name from the field.
        myBaseMethodName = input.readString();
        return super.read(kryo, input, type);
      }

      @Override
      protected OCKiwiTestNodeData create(@NotNull String presentableName,
                                          @NotNull String methodName,
                                          @Nullable String description,
                                          @NotNull String id,
                                          boolean selectable) {
        // The base method name comes from the field set in read, not from the parameters passed by
        // the base serializer.
        return new OCKiwiTestNodeData(presentableName, methodName, description, myBaseMethodName, id);
      }
    });

    // Group and leaf nodes of the Kiwi tree are rebuilt through these factory methods, so a
    // deserialized tree consists of Kiwi node classes linked to their parent group.
    kryo.register(OCKiwiTestModel.KiwiGroupNode.class, new GroupNodeSerializer<OCKiwiTestNodeData, OCKiwiTestModel.KiwiGroupNode>() {
      @Override
      protected OCKiwiTestModel.KiwiGroupNode createGroup(@Nullable OCKiwiTestModel.KiwiGroupNode parent,
                                                          @NotNull OCKiwiTestNodeData data,
                                                          boolean selectable) {
        return new OCKiwiTestModel.KiwiGroupNode(parent, data, selectable);
      }

      @Override
      protected XCTestCommonTestModel.Node<OCKiwiTestNodeData> createTest(@Nullable OCKiwiTestModel.KiwiGroupNode parent,
                                                                          @NotNull OCKiwiTestNodeData data) {
        return new OCKiwiTestModel.KiwiTestNode(parent, data);
      }
    });

    kryo.register(OCKiwiTestModel.class, new Serializer<OCKiwiTestModel>() {
      @Override
      public void write(@NotNull Kryo kryo, @NotNull Output output, @NotNull OCKiwiTestModel model) {
        // Fields are written as class name, sort flag, then root node, and read below takes them
        // back in exactly this order.
        output.writeString(model.getClassName());
        output.writeBoolean(model.isSortTests());
        kryo.writeObject(output, model.getRootNode());
      }

      @Override
      public OCKiwiTestModel read(@NotNull Kryo kryo, @NotNull Input input, @NotNull Class<OCKiwiTestModel> type) {
        String className = input.readString();
        boolean sortTests = input.readBoolean();
        // The root is read with the Kiwi group-node serializer registered above, which rebuilds
        // the whole tree under it.
        OCKiwiTestModel.KiwiGroupNode rootNode = kryo.readObject(input, OCKiwiTestModel.KiwiGroupNode.class);
        return new OCKiwiTestModel(className, sortTests, rootNode);
      }
    });
  }

  @Override
  public void writeBuildTargets(@NotNull Kryo kryo, @NotNull Output output,
                                @NotNull Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> buildTargets) {
    // getFirstItem gives null for an empty set, so empty input fails both checks below and is
    // written as an empty set.
    @SuppressWarnings("rawtypes") CidrBuildTarget firstItem = ContainerUtil.getFirstItem(buildTargets);
    // A Swift package target is stored only when it is the sole target, and then only as its
    // target id.
    if (buildTargets.size() == 1 && firstItem instanceof SwiftPackageManagerBuildTarget) {
      SwiftPackageManagerBuildTarget buildTarget = (SwiftPackageManagerBuildTarget)firstItem;
      kryo.writeClassAndObject(output, buildTarget.getTargetId());
      return;
    }

    // Only the first element's type is checked before the whole set is treated as Xcode targets;
    // each becomes a pair of its .xcodeproj path and its id string, so two targets in one project
    // give two pairs with the same path.
    if (firstItem instanceof AppCodeBuildTarget) {
      Set<Pair<String, String>> targetsSet =
        ContainerUtil.map2Set(((Set<? extends AppCodeBuildTarget<?>>)buildTargets), appCodeBuildTarget -> Pair.create(
          appCodeBuildTarget.getTarget().getFile().getXcodeProjFile().getPath(),
          appCodeBuildTarget.getTarget().getId().asString()));
      kryo.writeClassAndObject(output, targetsSet);
      return;
    }

    // Any other combination is stored as an empty set, which reads back as no targets.
    kryo.writeClassAndObject(output, Collections.emptySet());
  }

  @Override
  public @NotNull Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> readBuildTargets(@NotNull Kryo kryo,
                                                                                                    @NotNull Input input,
                                                                                                    @NotNull Project project) {
    // The class of the stored value tells which of the three forms writeBuildTargets chose.
    Object object = kryo.readClassAndObject(input);

    if (object instanceof SwiftPackageManagerTargetId) {
      SwiftPackageManagerWorkspace workspace = SwiftPackageManagerWorkspace.getInstance(project);

      SwiftPackageManagerWorkspace.State spmWorkspace = workspace.getState();
      // With no workspace state, or when the id is no longer among the workspace targets, the
      // lookup gives null; a target id is not a Set, so the method then returns the empty set.
      SwiftPackageManagerBuildTarget buildTarget = spmWorkspace == null ? null : spmWorkspace.getTargets().get(object);
      if (buildTarget != null) {
        return Set.of(buildTarget);
      }
    }

    if (object instanceof Set) {
      XcodeMetaData xcodeModel = XcodeMetaData.getInstance(project);
      Set<AppCodeBuildTarget<?>> targetSet = new HashSet<>();
      for (Pair<String, String> entry : ((Set<Pair<String,String>>)object)) {
        // Each pair is resolved against the current project model: the path to a virtual file and
        // the id string to a PbxId.
        VirtualFile xcodeProjFile = VfsUtil.findFile(Paths.get(entry.first), false);
        PbxId targetId = PbxId.fromString(entry.second);
        PBXProjectFile projFile = xcodeModel.findProject(xcodeProjFile);
        // Pairs whose project is not found are skipped, as are ids that no longer name a
        // PBXTarget, so the result may hold fewer targets than were written, possibly none.
        if (projFile == null) continue;
        PBXObject pbxObject = projFile.findById(targetId);
        if (pbxObject instanceof PBXTarget) {
          targetSet.add(AppCodeBuildTarget.adapt((PBXTarget)pbxObject));
        }
      }
      return targetSet;
    }
    return Collections.emptySet();
  }
}
