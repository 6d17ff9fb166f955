//  The example operating system.  It runs the one program in block 0 of the batch disk and
//  leaves that program's space in block 1.

class BatchOs implements OperatingSystem {

	public BatchOs(Hardware hardware) { this.hardware = hardware; }

	@Override
	public void interrupt(Hardware.Interrupt it) {
		switch (it) {
		case boot:
			diskCommand(Hardware.readCommand, 0);
			break;
		case disk:
			// The first disk interrupt ends the read of the program, the second the write of
			// its results.
			if (programRead) {
				hardware.store(Hardware.haltRegister, 0);
			} else {
				programRead = true;
				hardware.store(Hardware.baseRegister, programBase);
				hardware.store(Hardware.limitRegister, programBase + 32);
				hardware.store(Hardware.programCounterRegister, 0);
			}
			break;
		case systemCall:
			diskCommand(Hardware.writeCommand, 1);
			break;
		// Any other interrupt halts with 1 before block 1 is written, so the disk file is left as
		// it was.
		default:
			hardware.store(Hardware.haltRegister, 1);
		}
	}

	private void diskCommand(int command, int blockNumber) {
		hardware.store(Hardware.diskBlockRegister, blockNumber);
		hardware.store(Hardware.diskAddressRegister, programBase);
		// Storing the command register starts the disk, so the block and address must already be
		// in place.
		hardware.store(Hardware.diskCommandRegister, command);
	}

	private static final int programBase = 32;

	private final Hardware hardware;
	private boolean programRead = false;
}
