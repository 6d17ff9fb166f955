//  Primary store.  It checks each address against the CPU's mode, and hands a store to the
//  halt register to the CPU and one to the disk-command register to the disk.

class Storage {

	static class ReadResult {
		final int status;
		final int value;

		ReadResult(int status, int value) {
			this.status = status;
			this.value = value;
		}
	}

	ReadResult read(int address) {
		if (!accessible(address)) {
			return new ReadResult(Hardware.badAddressStatus, 0);
		}
		return new ReadResult(Hardware.okStatus, words[address]);
	}

	int write(int address, int value) {
		// A refused write changes nothing, so a user-mode store to the halt register does not
		// halt.
		if (!accessible(address)) {
			return Hardware.badAddressStatus;
		}
		words[address] = value;

		if (address == Hardware.haltRegister) {
			// cpu.halt exits, so this write never returns.
			cpu.halt(value);
		} else if (address == Hardware.diskCommandRegister) {
			disk.command(value);
		}
		return Hardware.okStatus;
	}

	/**
	 * The limit is exclusive: base 100 and limit 101 allow only word 100.
	 */
	private boolean accessible(int address) {
		// Kernel mode reaches all of storage; a user program only its own space.

		return 0 <= address && address < Hardware.storageSize
		    && (cpu.kernelMode
		        || words[Hardware.baseRegister] <= address && address < words[Hardware.limitRegister]);
	}

	void setCpu(Cpu cpu) { this.cpu = cpu; }

	void setDisk(BatchDisk disk) { this.disk = disk; }

	// The CPU and the disk use their registers here directly, past the mode check that guards
	// the program's own reads and writes.
	final int[] words = new int[Hardware.storageSize];

	private Cpu cpu = null;
	private BatchDisk disk = null;
}
