/*
 * Exercises FileUtils end to end on a JUnit temporary folder. Results are checked as 0 for success
 * and -1 for failure. The tests cover creating, copying, deleting, stream copying, reading a
 * permission string from a shell command, turning it into octal digits, and refusal in three
 * cases: copying into the source's own folder, an existing target name, and one failing part of a
 * tree failing the whole.
 */
package net.pelritix.xxugu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/** FileUtils' public calls, with the activity that SearchActivity hands it. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void setUp() {
		Robolectric.buildActivity(SearchActivity.class).setup();
		// Each test gets a new empty temporary root, which JUnit removes afterwards.
		dir = tmp.getRoot();
	}

	/**
	 * Creates any missing parent folders so nested names such as "tree/sub/b.txt" can be written
	 * in one call.
	 */
	private File make(String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void publicCallsCopyDeleteCreateAndRunCommands() throws IOException {
		File file = make("a.txt", "hello");
		make("tree/sub/b.txt", "deep");
		File into = new File(dir, "into");
		assertEquals(0, FileUtils.createDir(dir.getPath(), "into"));
		assertTrue(into.isDirectory());
		assertEquals(0, FileUtils.createFile(into.getPath(), "new.txt"));
		assertTrue(new File(into, "new.txt").isFile());

		// Copying a file into a folder keeps its name. Copying a folder copies the whole tree, as
		// "tree/sub/b.txt" shows.
		assertEquals(0, FileUtils.copyToDirectory(file.getPath(), into.getPath(), false));
		assertEquals("hello", read(new File(into, "a.txt")));
		assertEquals(0, FileUtils.copyToDirectory(new File(dir, "tree").getPath(), into.getPath(), false));
		assertEquals("deep", read(new File(into, "tree/sub/b.txt")));

		assertEquals(0, FileUtils.deleteTarget(file.getPath()));
		assertFalse(file.exists());
		assertEquals(0, FileUtils.deleteTarget(new File(dir, "tree").getPath()));
		assertFalse(new File(dir, "tree").exists());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(0, FileUtils.copy(new ByteArrayInputStream("stream".getBytes()), out));
		assertEquals("stream", out.toString());

		// rwxr-x--x gives owner 4+2+1=7, group 4+1=5 and others 1, hence "751". getDirPermissions
		// runs the quoted ls command and returns the leading mode field, including the type
		// letter.
		Files.setPosixFilePermissions(into.toPath(), PosixFilePermissions.fromString("rwxr-x--x"));
		String mode = FileUtils.getDirPermissions("ls -ld '" + into.getPath() + "'");
		assertEquals("drwxr-x--x", mode);
		assertEquals("751", FileUtils.calculatePermNumber(mode));
		// getCommandResult returns the last line the command prints, so only "two" comes back.
		assertEquals("two", FileUtils.getCommandResult("echo one; echo two"));
	}

	@Test
	public void copyIntoItsOwnFolderIsRefusedAndKeepsTheFile() throws IOException {
		File file = make("same.txt", "content");
		// Both forms of the folder path, with and without a trailing slash, must be refused, and
		// the source must stay intact.
		assertEquals(-1, FileUtils.copyToDirectory(file.getPath(), dir.getPath(), false));
		assertEquals(-1, FileUtils.copyToDirectory(file.getPath(), dir.getPath() + "/", false));
		assertEquals("content", read(file));
	}

	@Test
	public void aPartThatFailsFailsTheWhole() throws Exception {
		// The copied folder's path stays under PATH_MAX (4096), its file's path goes past it.
		File deep = dir;
		for (int i = 0; i < 16; i++)
			deep = new File(deep, "d".repeat(240));
		assertTrue(deep.mkdirs());
		make("tree/" + "f".repeat(250), "data");
		assertEquals(-1, FileUtils.copyToDirectory(new File(dir, "tree").getPath(), deep.getPath(), false));

		File stuck = make("held/stuck.txt", "kept");
		// chattr +i makes the file immutable, so deleting the file, and therefore its folder, must
		// fail. The finally block clears the flag so the temporary folder can still be removed.
		// Setting the flag needs the privilege that chattr requires.
		chattr("+i", stuck);
		try {
			assertEquals(-1, FileUtils.deleteTarget(stuck.getPath()));
			assertEquals(-1, FileUtils.deleteTarget(stuck.getParent()));
		} finally {
			chattr("-i", stuck);
		}
		assertEquals("kept", read(stuck));
	}

	private static void chattr(String flag, File file) throws Exception {
		assertEquals(0, new ProcessBuilder("chattr", flag, file.getPath()).inheritIO().start().waitFor());
	}

	@Test
	public void existingNamesAreNotOverwritten() throws IOException {
		// The copy target already holds tree/b.txt, so the copy and the file creation are both
		// refused and the existing content survives.
		make("tree/b.txt", "old");
		File into = new File(dir, "into");
		make("into/tree/b.txt", "kept");
		assertEquals(-1, FileUtils.copyToDirectory(new File(dir, "tree").getPath(), into.getPath(), false));
		assertEquals("kept", read(new File(into, "tree/b.txt")));
		assertEquals(-1, FileUtils.createFile(into.getPath(), "tree/b.txt"));
		assertEquals(-1, FileUtils.createDir("", "x"));
	}

	@Test
	public void modeStringsTurnIntoDigits() {
		assertEquals("000", FileUtils.calculatePermNumber("----------"));
		// The setuid "s" sits in the owner's execute slot but is counted only as read and write,
		// giving 6 rather than 7.
		assertEquals("651", FileUtils.calculatePermNumber("-rwsr-x--x"));
	}
}
