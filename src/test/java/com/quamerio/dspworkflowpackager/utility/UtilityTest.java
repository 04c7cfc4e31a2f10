/*
 * Unit tests for three Utility helpers: version replacement inside JS text, timestamped file
 * backups, and the existence check on a file.
 */
package com.quamerio.dspworkflowpackager.utility;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilityTest {

	@TempDir
	Path dir;

	@Test
	void replaceVersionInJsReplacesEveryMatchWithTheVersionLiterally() {
		Pattern pattern = Pattern.compile("(v=)(\\d+)(;)");

		// Groups 1 and 3 are kept and group 2 becomes the version text as is, so $1 and the
		// backslash are not read as a group reference or an escape: "v=1;" becomes "v=$1\2;".
		assertEquals("a v=$1\\2; b v=$1\\2; c",
				Utility.replaceVersionInJs("a v=1; b v=22; c", "$1\\2", pattern));
	}

	@Test
	void createBackupPutsTheTimestampBeforeTheExtension() throws Exception {
		String[][] cases = { { "app.js", "app_Backup_\\d{8}-\\d{6}\\.js" },
				{ ".env", "\\.env_Backup_\\d{8}-\\d{6}" }, { "name", "name_Backup_\\d{8}-\\d{6}" } };
		for (String[] nameAndBackup : cases) {
			Path source = Files.write(dir.resolve(nameAndBackup[0]), nameAndBackup[0].getBytes(UTF_8));

			Path backup = Utility.createBackup(source);

			assertTrue(backup.getFileName().toString().matches(nameAndBackup[1]), backup.toString());
			assertArrayEquals(Files.readAllBytes(source), Files.readAllBytes(backup));
		}
	}

	@Test
	void validateFileObjectThrowsForAMissingFile() {
		assertThrows(Exception.class, () -> Utility.validateFileObject(dir.resolve("missing.js").toFile()));
	}
}
