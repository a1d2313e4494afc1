//
//  ___FILENAME___
//  ___PROJECTNAME___
//

import Foundation

struct ___FILEBASENAMEASIDENTIFIER___ {
}
