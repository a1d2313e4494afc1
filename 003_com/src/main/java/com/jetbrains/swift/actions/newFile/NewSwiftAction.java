/*
 * Base for Swift new-file actions: it gives the base action the Swift file type and Swift file
 * icon, and turns the name entered by the user into the name of the file to create.
 */
package com.jetbrains.swift.actions.newFile;

import com.jetbrains.cidr.lang.actions.newFile.OCNewFileActionBase;
import com.jetbrains.swift.lang.parser.SwiftFileType;

import icons.SwiftIcons;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public abstract class NewSwiftAction<T extends OCNewFileActionBase.CreateFileDialogBase> extends OCNewFileActionBase<T> {

	protected NewSwiftAction(@NotNull Supplier<String> title, @NotNull Supplier<String> description) {
		super(SwiftFileType.INSTANCE, title, description, SwiftIcons.FileType_swift);
	}

	@NotNull
	protected OCNewFileActionBase.NewFileNames getNewFileNames(String selectedName) {
		return new OCNewFileActionBase.NewFileNames(selectedName + ".swift", null);
	}
}
