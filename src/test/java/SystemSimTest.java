/*
 * Starts SystemSim in a child JVM on the same class path and judges each run by its exit status,
 * its trimmed standard error and the disk file afterwards. writeProgram fills the disk file with a
 * single 32-word block, padding the given words with zeros.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each run ends in System.exit, so SystemSim runs in a child java.
public class SystemSimTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private File disk;
	private String stderr;

	@Before
	public void makeDisk() throws Exception {
		disk = folder.newFile("disk");
	}

	private void writeProgram(int... words) throws Exception {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(disk))) {
			for (int word = 0; word < 32; word++) {
				out.writeInt(word < words.length ? words[word] : 0);
			}
		}
	}

	private int run(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "SystemSim";
		System.arraycopy(args, 0, command, 4, args.length);
		// Standard output is discarded, and standard error is read to its end before waitFor.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		stderr = new String(process.getErrorStream().readAllBytes()).trim();
		return process.waitFor();
	}

	@Test
	public void batchOsRunsTheProgramAndLeavesItsSpaceInBlock1() throws Exception {
		writeProgram(0x01000004, 0x03000005, 0x02000006, 0x05000000, 2, 3);
		// The OS name is given with a .java suffix here and bare in the other tests.
		assertEquals(0, run("BatchOs.java", disk.getPath()));

		try (DataInputStream in = new DataInputStream(new FileInputStream(disk))) {
			// Skips block 0's 32 words and six words of block 1, at 4 bytes each: 152 bytes.
			in.skipBytes(4 * (32 + 6));
			assertEquals(5, in.readInt());
		}
		// 256 bytes: the file now holds block 0 and the written block 1.
		assertEquals(64 * 4, disk.length());
	}

	@Test
	public void aFailedProgramLeavesTheDiskFileAsItWas() throws Exception {
		writeProgram(0x07000000);
		byte[] before = Files.readAllBytes(disk.toPath());
		// Status 1 is what BatchOs stores to the halt register for any interrupt other than boot,
		// disk and system call.
		assertEquals(1, run("BatchOs", disk.getPath()));
		assertArrayEquals(before, Files.readAllBytes(disk.toPath()));
	}

	@Test
	public void eachStartErrorEndsWithItsMessage() throws Exception {
		assertEquals(1, run("BatchOs"));
		assertEquals("Command-line arguments are \"os-class-name disk-file-name\".", stderr);

		assertEquals(1, run("NoSuchOs.class", disk.getPath()));
		assertEquals("Can't find the class NoSuchOs", stderr);

		assertEquals(1, run("java.lang.String", disk.getPath()));
		assertEquals("The java.lang.String class doesn't contain a public constructor having a "
			+ "single argument of type Hardware", stderr);

		assertEquals(1, run("UnbootableOs", disk.getPath()));
		// The "an" comes from ErrorPrinter's ~n before a name that starts with a vowel.
		assertEquals("Unexpected InvocationTargetException exception while creating an "
			+ "UnbootableOs-class instance", stderr);

		assertEquals(1, run("BatchOs", disk.getPath() + ".missing"));
		assertEquals("Can't open the batch disk " + disk.getPath() + ".missing", stderr);
	}
}

/**
 * Has the public Hardware constructor that SystemSim looks for, but throws from it, so creating
 * the OS fails.
 */
class UnbootableOs {

	public UnbootableOs(Hardware hardware) { throw new IllegalStateException(); }
}
