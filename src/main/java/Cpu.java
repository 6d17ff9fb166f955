//  The processor.  It runs the program between the base and limit registers one instruction a
//  step, and hands interrupts to the operating system.

class Cpu {

	Cpu(OperatingSystem os) { this.os = os; }

	void initialize() {
		// Start on the idle program, a jump to itself, until the OS has something to run.

		int[] registers = storage.words;
		// A jump with operand 0 goes to base + 0, which is this very word.
		registers[Hardware.idleProgram] = Hardware.jumpOpcode << 24;
		registers[Hardware.baseRegister] = Hardware.idleProgram;
		registers[Hardware.limitRegister] = Hardware.idleProgram + 1;
		registers[Hardware.programCounterRegister] = 0;
	}

	void go() { raiseInterrupt(Hardware.Interrupt.boot); }

	/**
	 * There is one pending slot, so a second raise before the next step replaces the first.
	 */
	void raiseInterrupt(Hardware.Interrupt it) { pendingInterrupt = it; }

	Hardware.Interrupt step() {
		// Return the pending interrupt, if any, before executing anything; else execute one
		// instruction and return the interrupt it caused, or null.

		if (pendingInterrupt != null) {
			Hardware.Interrupt it = pendingInterrupt;
			pendingInterrupt = null;
			return it;
		}

		int[] registers = storage.words;
		int base = registers[Hardware.baseRegister];
		Storage.ReadResult instruction = storage.read(base + registers[Hardware.programCounterRegister]);
		// A failed fetch leaves the program counter unchanged, so the next step fails the same
		// way.
		if (instruction.status != Hardware.okStatus) {
			return Hardware.Interrupt.invalidAddress;
		}
		// The counter advances before the instruction executes, so a jump overwrites it and a trap
		// leaves it just past the trap.
		registers[Hardware.programCounterRegister]++;

		// The unsigned shift keeps the opcode in 0..255. For example, 0x03000005 gives opcode 3
		// and operand 5.
		int opcode = instruction.value >>> 24;
		int operand = instruction.value & 0xFFFFFF;

		switch (opcode) {
		case Hardware.loadOpcode:
		case Hardware.addOpcode:
			Storage.ReadResult word = storage.read(base + operand);
			if (word.status != Hardware.okStatus) {
				return Hardware.Interrupt.invalidAddress;
			}
			registers[Hardware.accumulatorRegister] =
				opcode == Hardware.loadOpcode ? word.value : registers[Hardware.accumulatorRegister] + word.value;
			return null;
		case Hardware.storeOpcode:
			int status = storage.write(base + operand, registers[Hardware.accumulatorRegister]);
			return status == Hardware.okStatus ? null : Hardware.Interrupt.invalidAddress;
		case Hardware.jumpOpcode:
			// A jump out of the program's space shows at the next fetch.
			registers[Hardware.programCounterRegister] = operand;
			return null;
		case Hardware.trapOpcode:
			return Hardware.Interrupt.systemCall;
		default:
			return Hardware.Interrupt.illegalInstruction;
		}
	}

	void triggerInterrupt(Hardware.Interrupt it) { os.interrupt(it); }

	void setKernelMode() { kernelMode = true; }

	void clearKernelMode() { kernelMode = false; }

	void halt(int status) {
		// System.exit ends the run, so the disk goes back to its file first.
		disk.writeBack();
		System.exit(status);
	}

	void setDisk(BatchDisk disk) { this.disk = disk; }

	void setStorage(Storage storage) { this.storage = storage; }

	// Read by Storage for its address check.
	boolean kernelMode = false;

	private BatchDisk disk = null;
	private final OperatingSystem os;
	private Hardware.Interrupt pendingInterrupt = null;
	private Storage storage = null;
}
