import XCTest
@testable import Greeter

final class GreeterTests: XCTestCase {
  func testGreet() {
    XCTAssertEqual(Greeter().greet("you"), "Hello, you")
  }
}
