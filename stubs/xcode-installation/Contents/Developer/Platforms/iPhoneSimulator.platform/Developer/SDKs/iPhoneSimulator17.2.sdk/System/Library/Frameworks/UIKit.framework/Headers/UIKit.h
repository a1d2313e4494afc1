// Stand-in for the UIKit framework of the SDK: an empty umbrella header.
