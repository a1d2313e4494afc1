import UIKit

final class ContentView: UIView {
}
