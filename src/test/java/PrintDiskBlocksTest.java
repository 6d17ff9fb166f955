/*
 * Runs PrintDiskBlocks.main on a two-block disk file with stdout redirected to a buffer, then
 * checks chosen lines: each block's heading and its rows of four ten-digit words, and one line for
 * each argument that isn't a usable block index, with the arguments after it still printed.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrintDiskBlocksTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void printsTheBlocksAskedForAndReportsBadArguments() throws Exception {
		File disk = folder.newFile("disk");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(disk))) {
			for (int word = 0; word < 64; word++) {
				out.writeInt(word == 33 ? -1 : word);
			}
		}

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PrintDiskBlocks.main(new String[] {disk.getPath(), "1", "one", "2", "0"});
		} finally {
			// Restored in finally so that a throwing main doesn't leave System.out captured for
			// later tests.
			System.setOut(stdout);
		}

		String[] lines = printed.toString().split("\\R");
		assertEquals("Block 1", lines[1]);
		// Word 33 is -1, printed as 4294967295, its value read as unsigned.
		assertEquals("0000000032 4294967295 0000000034 0000000035 ", lines[2]);
		assertEquals("0000000060 0000000061 0000000062 0000000063 ", lines[9]);
		assertEquals("one is not recognizable as an integer.", lines[10]);
		assertEquals("Block index 2 is not in the range [0..1].", lines[12]);
		assertEquals("Block 0", lines[14]);
		assertEquals("0000000000 0000000001 0000000002 0000000003 ", lines[15]);
		assertEquals(23, lines.length);
	}
}
