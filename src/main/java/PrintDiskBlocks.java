import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

class PrintDiskBlocks {

	public static void main(String[] args) {

		if (args.length < 1) {
			System.err.println("Missing disk-file name.");
			System. err.println(
				"Command-line arguments are \"disk-file-name [ blockNumber... ]\"."
			);
		}
		else {
			printDiskBlocks(args);
		}
	}

	private static void printDiskBlocks(String[] args) {
		DataInputStream batchLoadingStream = null;
		try {
			batchLoadingStream = new DataInputStream(new FileInputStream(args[0]));
		} catch (FileNotFoundException exception) {
			System.err.format("Can't find the batch disk \"%s\".%n", args[0]);
			// Returning here skips printBlocks and close, since there is no stream to read or close.
			return;
		} catch (SecurityException exception) {
			SystemSim.panic("Security exception while opening " + args[0] + ".");
		}

		// Print the disk blocks.

		printBlocks(batchLoadingStream, Arrays.copyOfRange(args, 1, args.length));

		try {
			batchLoadingStream.close();
		} catch (IOException exception) {
			SystemSim.panic("IO exception raised while closing " + args[0]);
		}
	}

	private static void printBlocks(DataInputStream batchLoadingStream,
		                   String[] blockNumberArgs)
	{
		// Build a disk object from the file pointed to by batchLoadingStream.

		FileDisk disk = new FileDisk(batchLoadingStream);

		// Taken once, after the whole file has been loaded, so it bounds every block-number
		// argument below.
		int numberOfBlocksInDisk = disk.blocksInDisk();

		// Print the blocks.

		for (String arg : blockNumberArgs) {
			int blockNumber;

			try {
				blockNumber = Integer.parseInt(arg);
			} catch (NumberFormatException e) {
				System.out.println(arg + " is not recognizable as an integer.");
				continue;
			}

			// Rejecting out-of-range numbers here means read() never returns a zero block for an
			// index beyond the file.
			if (blockNumber < 0 || blockNumber >= numberOfBlocksInDisk) {
				System. out.format(
					"%nBlock index %d is not in the range [0..%d].%n",
					blockNumber, numberOfBlocksInDisk - 1
				);
			} else {
				// Read disk block blockNumber into block.

				int[] block = disk.read(blockNumber);

				// Unreachable for indexes that passed the range check above, since read() returns
				// null only for negative indexes.
				if (block == null) {
					SystemSim.panic("Disk block " + blockNumber + " read failed.");
				} else {

					// Print out disk block blockNumber as eight rows of four 10-digit
					// unsigned integers.

					System.out.println("\nBlock " + blockNumber);
					final int wordsPerLine = 4;
					// 32 / 4 gives eight rows of four words covering the whole 32-word block.
					for (int rowOffset = 0; rowOffset < 32 / wordsPerLine; rowOffset++) {
						for (int columnOffset = 0; columnOffset < wordsPerLine; columnOffset++) {

							// Print out integer as a 10-digit long: 4294967295
							// len(str(0xFFFFFFFF)) == 10

							System.out.format(
								"%010d ", ((long)block[rowOffset * wordsPerLine + columnOffset]) & 0xFFFFFFFFL
							);
						}
						System.out.println("");
					}
				}
			}
		}
	}
}
