// Stand-in for the native tool xcodebuild (run by the stand-in Xcode installation's usr/bin/xcodebuild). It answers
// only `-list -json` in a Swift package's folder: the package's schemes as Xcode makes them (one per product, and
// `NAME-Package`, building them all, when there is more than one product), sorted, under "workspace"; a manifest it
// can't read fails with the manifest's error, as swift-package does.
package toolchain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class XcodeBuildTool {
  public static void main(String[] args) throws IOException {
    if (!List.of(args).equals(List.of("-list", "-json"))) {
      fail("xcodebuild (stand-in): only -list -json is answered");
    }
    Path manifest = Paths.get("").toAbsolutePath().resolve("Package.swift");
    if (!Files.isRegularFile(manifest)) fail("xcodebuild: error: The directory does not contain an Xcode project, workspace or package.");
    Object pkg = SwiftPackageTool.parse(manifest);
    if (!(pkg instanceof SwiftPackageTool.Call call) || !call.name().equals("Package")) {
      fail(manifest + ": error: manifest has no Package(...) declaration");
      return;
    }
    Map<String, Object> dump = SwiftPackageTool.dumpPackage(call);
    List<String> schemes = new ArrayList<>();
    for (Object product : (List<?>)dump.get("products")) schemes.add((String)((Map<?, ?>)product).get("name"));
    if (schemes.size() > 1) schemes.add(dump.get("name") + "-Package");
    schemes.sort(null);
    System.out.println("{\"workspace\": {\"name\": \"" + dump.get("name") + "\", \"schemes\": [" +
                       schemes.stream().map(s -> "\"" + s + "\"").collect(Collectors.joining(", ")) + "]}}");
  }

  private static void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }
}
