/*
 * Tests DataModelWrapper against small workflow and mapping files written to a fresh temporary
 * folder: script updates are matched by action name and written back by updateWorkFlowXML, a
 * duplicated mapping name resolves to its last entry, and an unparsable workflow makes the
 * constructor throw.
 */
package com.quamerio.dspworkflowpackager.datamodelwrapper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerio.dspworkflowpackager.datamodel.actionjsmapconfig.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataModelWrapperTest {

	/**
	 * Twice sits on two actions, so one update must reach both, while Other must keep its script.
	 */
	private static final String WORKFLOW = "<DispatchSystem>"
			+ "<Action><Name>Twice</Name><Script>old</Script></Action>"
			+ "<Action><Name>Other</Name><Script>other</Script></Action>"
			+ "<Action><Name>Twice</Name><Script>old</Script></Action>"
			+ "</DispatchSystem>";
	/**
	 * Both entries share the name Twice, so the name-keyed map can keep only one of them.
	 */
	private static final String MAPPING = "<Configuration><ActionNameAndJSFileNameMapping>"
			+ "<Action><Name>Twice</Name><JSFileName>a.js</JSFileName><Version>1</Version></Action>"
			+ "<Action><Name>Twice</Name><JSFileName>b.js</JSFileName><Version>2</Version></Action>"
			+ "</ActionNameAndJSFileNameMapping></Configuration>";

	@TempDir
	File dir;

	private File write(String name, String content) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), content.getBytes(UTF_8));
		return file;
	}

	@Test
	void updateActionjsSetsTheScriptOfEveryActionWithThatName() throws Exception {
		File workflow = write("workflow.xml", WORKFLOW);
		DataModelWrapper model = new DataModelWrapper(workflow, write("mapping.xml", MAPPING));

		model.updateActionjs("Twice", "new");
		// A name that no action carries must add nothing to the written workflow.
		model.updateActionjs("Unknown", "unknown");
		model.updateWorkFlowXML();

		String xml = new String(Files.readAllBytes(workflow.toPath()), UTF_8);
		// Counts matches as pieces minus one; the -1 limit keeps a trailing empty piece, so a
		// match at the very end still counts, e.g. "x<S>" split on "<S>" gives two pieces, so one
		// match.
		assertEquals(2, xml.split("<Script>new</Script>", -1).length - 1, xml);
		assertTrue(xml.contains("<Script>other</Script>"), xml);
		assertFalse(xml.contains("unknown"), xml);
	}

	@Test
	void theLaterMappingEntryOfANameWins() throws Exception {
		DataModelWrapper model = new DataModelWrapper(write("workflow.xml", WORKFLOW), write("mapping.xml", MAPPING));

		assertEquals("b.js", ((Configuration.ActionNameAndJSFileNameMapping.Action) model.getMapConfig().get("Twice"))
				.getJSFileName());
	}

	@Test
	void aMalformedWorkflowFileFailsTheConstructor() throws Exception {
		File mapping = write("mapping.xml", MAPPING);

		// The root element is never closed, so reading the workflow must fail.
		assertThrows(Exception.class, () -> new DataModelWrapper(write("workflow.xml", "<DispatchSystem>"), mapping));
	}
}
