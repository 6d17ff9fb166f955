/*
 * Links the three parts over a one-block disk file and drives the CPU one step at a time. place
 * and diskCommand enter kernel mode to set up storage or start a transfer. Each test then reads
 * the interrupts that step returns and the words left in storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Storage, Cpu and BatchDisk, linked as SystemSim links them, with an OS that does nothing.
public class MachineTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private Cpu cpu;
	private Storage storage;

	@Before
	public void link() throws Exception {
		File file = folder.newFile("disk");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// Word 5 is -1 and word 31 is 131; the disk test looks for both.
			for (int word = 0; word < 32; word++) {
				out.writeInt(word == 5 ? -1 : 100 + word);
			}
		}
		cpu = new Cpu(it -> { });
		storage = new Storage();
		BatchDisk batchDisk = new BatchDisk(file.getPath(), new ErrorPrinter());
		batchDisk.setCpu(cpu);
		batchDisk.setStorage(storage);
		storage.setDisk(batchDisk);
		storage.setCpu(cpu);
		cpu.setDisk(batchDisk);
		cpu.setStorage(storage);
		// initialize writes through storage.words, so setStorage must come before it.
		cpu.initialize();
	}

	private static int instruction(int opcode, int operand) { return opcode << 24 | operand; }

	// Places the program at base in kernel mode, then leaves the CPU in user mode to run it.
	private void place(int base, int limit, int... program) {
		cpu.setKernelMode();
		for (int i = 0; i < program.length; i++) {
			storage.write(base + i, program[i]);
		}
		storage.write(Hardware.baseRegister, base);
		storage.write(Hardware.limitRegister, limit);
		storage.write(Hardware.programCounterRegister, 0);
		cpu.clearKernelMode();
	}

	@Test
	public void bootsThenRunsAProgramToItsTrap() {
		cpu.go();
		assertEquals(Hardware.Interrupt.boot, cpu.step());
		assertNull(cpu.step());   // the idle program

		place(100, 110,
			instruction(Hardware.loadOpcode, 6),
			instruction(Hardware.addOpcode, 7),
			instruction(Hardware.storeOpcode, 8),
			instruction(Hardware.jumpOpcode, 5),
			0,
			instruction(Hardware.trapOpcode, 0),
			2, 3);
		// Trace: load 6 puts the 2 from word 106 in the accumulator, add 7 makes it 5, store 8
		// puts 5 in word 108, and jump 5 skips the 0 at word 104.
		for (int i = 0; i < 4; i++) {
			assertNull(cpu.step());
		}
		assertEquals(Hardware.Interrupt.systemCall, cpu.step());
		assertEquals(5, storage.words[108]);
		// The counter rises on each fetch before the opcode runs, so the trap at 5 leaves it at 6.
		assertEquals(6, storage.words[Hardware.programCounterRegister]);
	}

	@Test
	public void anUnknownOpcodeIsIllegal() {
		place(100, 110, instruction(9, 0));
		assertEquals(Hardware.Interrupt.illegalInstruction, cpu.step());
	}

	@Test
	public void userModeIsConfinedToTheProgramsSpace() {
		place(100, 101, instruction(Hardware.loadOpcode, 1));
		// Operand 1 gives address 101, one past the limit; the fetch has already moved the counter
		// to 1, so the next step fetches at 101.
		assertEquals(Hardware.Interrupt.invalidAddress, cpu.step());
		assertEquals(Hardware.Interrupt.invalidAddress, cpu.step());   // the fetch at 101
		assertEquals(Hardware.badAddressStatus, storage.read(101).status);
		// Refused in user mode, so Cpu.halt and its System.exit never run.
		assertEquals(Hardware.badAddressStatus, storage.write(Hardware.haltRegister, 0));

		cpu.setKernelMode();
		assertEquals(Hardware.okStatus, storage.read(101).status);
		assertEquals(Hardware.badAddressStatus, storage.read(Hardware.storageSize).status);
	}

	private int diskCommand(int command, int blockNumber, int address) {
		cpu.setKernelMode();
		storage.write(Hardware.diskBlockRegister, blockNumber);
		storage.write(Hardware.diskAddressRegister, address);
		storage.write(Hardware.diskCommandRegister, command);
		// The command-register write runs the transfer at once and leaves the disk interrupt
		// pending for the next step; kernel mode stays on afterwards.
		assertEquals(Hardware.Interrupt.disk, cpu.step());
		return storage.words[Hardware.diskStatusRegister];
	}

	@Test
	public void theDiskReadsAndWritesBlocks() {
		assertEquals(Hardware.okStatus, diskCommand(Hardware.readCommand, 0, 200));
		assertEquals(-1, storage.words[205]);
		assertEquals(131, storage.words[231]);

		// Block 3 lies past the end of the disk; writing it grows the disk.
		assertEquals(Hardware.okStatus, diskCommand(Hardware.writeCommand, 3, 200));
		// Clearing the source words means the values read at 300 can only have come from block 3.
		Arrays.fill(storage.words, 200, 232, 0);
		assertEquals(Hardware.okStatus, diskCommand(Hardware.readCommand, 3, 300));
		assertEquals(-1, storage.words[305]);
		assertEquals(131, storage.words[331]);
	}

	@Test
	public void aBadDiskCommandSetsItsStatusAndStillInterrupts() {
		assertEquals(Hardware.badCommandStatus, diskCommand(3, 0, 200));
		assertEquals(Hardware.badBlockStatus, diskCommand(Hardware.readCommand, -1, 200));
		// storageSize - 31 is one more than the highest start, storageSize - 32, at which 32 words
		// still fit.
		assertEquals(Hardware.badAddressStatus, diskCommand(Hardware.readCommand, 0, Hardware.storageSize - 31));
	}
}
