import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

//  The batch disk: a FileDisk loaded from the disk file, commanded through the disk registers
//  in storage, and written back to its file when the machine halts.

class BatchDisk {

	BatchDisk(String fileName, ErrorPrinter ep) {
		this.fileName = fileName;
		this.ep = ep;

		try (DataInputStream batchLoadingStream = new DataInputStream(new FileInputStream(fileName))) {
			fileDisk = new FileDisk(batchLoadingStream);
		} catch (IOException e) {
			// printAndDie exits, so no BatchDisk is left running without a FileDisk.
			ep.printAndDie("Can't open the batch disk ~s", new Object[] {fileName});
		}
	}

	void command(int command) {
		// Carry out the command at once between the block in diskBlockRegister and the 32 words
		// from diskAddressRegister, set the status, and raise the disk interrupt, on error too.

		int[] words = storage.words;
		int blockNumber = words[Hardware.diskBlockRegister];
		int address = words[Hardware.diskAddressRegister];
		int status = Hardware.okStatus;

		// The checks run in this order and only the first failure is reported. A failed command
		// touches neither the disk nor storage.
		if (command != Hardware.readCommand && command != Hardware.writeCommand) {
			status = Hardware.badCommandStatus;
		} else if (blockNumber < 0) {
			status = Hardware.badBlockStatus;
		} else if (address < 0 || address > Hardware.storageSize - 32) {
			status = Hardware.badAddressStatus;
		} else if (command == Hardware.readCommand) {
			System.arraycopy(fileDisk.read(blockNumber), 0, words, address, 32);
		} else {
			// FileDisk keeps the array it is given, so it gets a copy of its own.
			fileDisk.write(blockNumber, Arrays.copyOfRange(words, address, address + 32));
		}

		words[Hardware.diskStatusRegister] = status;
		// This only makes the interrupt pending, so the status is already in place when the CPU's
		// next step hands it over.
		cpu.raiseInterrupt(Hardware.Interrupt.disk);
	}

	void writeBack() {
		// FileDisk emits nothing when no block was written, and the file is opened, and so
		// emptied, only when there is something to put in it.

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fileDisk.writeFile(new DataOutputStream(bytes));
		if (bytes.size() > 0) {
			try (FileOutputStream batchStoringStream = new FileOutputStream(fileName)) {
				bytes.writeTo(batchStoringStream);
			} catch (IOException e) {
				ep.printAndDie("Unexpected ~e exception while writing the batch disk ~s",
					new Object[] {e, fileName});
			}
		}
	}

	void setCpu(Cpu cpu) { this.cpu = cpu; }

	void setStorage(Storage storage) { this.storage = storage; }

	private Cpu cpu = null;
	private final ErrorPrinter ep;
	private FileDisk fileDisk = null;
	private final String fileName;
	private Storage storage = null;
}
