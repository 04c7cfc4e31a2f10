/*
 * Static helpers for updating a version string in a JavaScript file: loading a properties file,
 * checking that a file is readable, reading a file as UTF-8 text with CRLF line endings turned
 * into LF, rewriting every regex match with a new version, and copying a file to a timestamped
 * backup beside it. The only state the methods share is the date formatter used for backup names.
 */
package com.quamerio.dspworkflowpackager.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyyMMdd-HHmmss");

	public static Properties getProperties(File file) throws Exception {

		Properties prop = null;
		FileInputStream fis = null;

		try {

			fis = new FileInputStream(file);
			prop = new Properties();
			prop.load(fis);

		} finally {

			// The stream is closed even when load fails; if opening throws, fis stays null and
			// nothing is returned.
			if (fis != null)
				fis.close();
		}
		return prop;
	}

	public static String getFileContentFromJs(Path path) throws IOException {

		// Fetch content from js
		String fileContent = new String(Files.readAllBytes(path),
				StandardCharsets.UTF_8);

		// Normalize line endings to "\n"
		return fileContent.replaceAll("\r\n", "\n");
	}

	public static void validateFileObject(File file) throws Exception {

		// Validate file
		if (file == null) {
			throw new Exception(
					"Throwing Explicit Exception: File Object Found NULL");
		}
		String fPath = file.getAbsolutePath();

		// To Ensure that File exist OR read permission is granted
		if (!Files.isReadable(Paths.get(fPath))) {
			throw new Exception(
					"Throwing Explicit Exception: File Not Exists Or Not Readable");
		}
	}

	public static String replaceVersionInJs(String fileContent,
			String packVersion, Pattern pattern) {

		Matcher matcher = pattern.matcher(fileContent);
		StringBuffer newFileContent = new StringBuffer();
		// The pattern needs at least three groups: group 1 and group 3 are kept, and group 2 is
		// replaced, so groups "v=", "1.0", ";" with packVersion "2.0" give "v=2.0;".
		// quoteReplacement keeps any $ or \ in the text literal.
		while (matcher.find()) {

			matcher.appendReplacement(newFileContent,
					Matcher.quoteReplacement(
					// New Version String
					matcher.group(1).concat(packVersion)
							// Remaining all let it be what it was found
							.concat(matcher.group(3))));
		}
		matcher.appendTail(newFileContent);
		return newFileContent.toString();
	}

	// Create Backup for Source Js
	public static Path createBackup(Path sourceFile) throws IOException {
		Path targetFile;

		// Generate Target backup file name
		String targetFileName = sourceFile.getFileName().toString();
		int extIndex = targetFileName.lastIndexOf(".");
		// Requiring extIndex > 0 means a name such as ".env" gets the suffix appended, while
		// "app.js" becomes "app_Backup_<stamp>.js".
		if (extIndex > 0) {

			String fileName = targetFileName.substring(0, extIndex);
			String fileExtension = targetFileName.substring(extIndex);
			targetFileName = fileName.concat("_Backup_")
					.concat(simpleDateFormat.format(new Date()))
					.concat(fileExtension);

		} else {
			targetFileName = targetFileName.concat("_Backup_").concat(
					simpleDateFormat.format(new Date()));
		}
		// REPLACE_EXISTING overwrites a backup made in the same second, since the stamp has
		// one-second resolution.
		targetFile = sourceFile.resolveSibling(targetFileName);

		// Copy source file into target
		return Files.copy(sourceFile, targetFile,
				StandardCopyOption.REPLACE_EXISTING);
	}
}
