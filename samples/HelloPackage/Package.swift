// swift-tools-version:5.7
import PackageDescription

let package = Package(
  name: "HelloPackage",
  products: [
    .library(name: "Greeter", targets: ["Greeter"]),
    .executable(name: "hello", targets: ["hello"]),
  ],
  targets: [
    .target(name: "Greeter"),
    .executableTarget(name: "hello", dependencies: ["Greeter"]),
    .testTarget(name: "GreeterTests", dependencies: ["Greeter"], path: "Tests/GreeterTests"),
  ]
)
