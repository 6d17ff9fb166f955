import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;

class FileDisk {

    int blocksInDisk() {
        // Return the number of 32-word blocks in the disk.
        return maximumBlockNumber + 1;
    }

    FileDisk(DataInputStream batchLoadingStream) { readFile(batchLoadingStream); }

    private int[] getDiskBlock(int diskBlockNumber) {
        // Return a reference to the disk block having index diskBlockNumber,
        // or to a block of zero words if that block was never stored.

        int[] diskBlock = diskBlocks.get(diskBlockNumber);

        if (diskBlock == null) {
            // Unstored blocks share this single zero array, so callers must never write into what
            // this returns; read() hands out copies for that reason.
            diskBlock = zeroBlock;
        }

        return diskBlock;
    }

    /**
     * A negative index yields null rather than a panic, so callers must check; indexes past the
     * end read as zeros.
     */
    int[] read(int diskBlockNumber) {
        // Return to the caller a reference to a copy of the disk block having
        // index diskBlockNumber.

        return diskBlockNumber < 0 ? null :
               Arrays.copyOf(getDiskBlock(diskBlockNumber), 32);
    }

    private int[] readDiskBlock(DataInputStream batchLoadingStream) {
        // Attempt to read a 32-word disk block from the stream.  Return null
        // if the read failed because of end of file.  Otherwise trigger
        // fatal error, or return the block read.

        int[] buffer = new int[32];

        for (int i = 0; i < 32; i++) {
            try {
                buffer[i] = batchLoadingStream.readInt();
            } catch (EOFException e) {
                // End of file is acceptable only at the start of a block;
                // a partial block is a fatal error.
                if (i == 0) {
                    return null;
                }
                SystemSim.panic("Unexpected eof while reading disk file.");
            } catch (IOException e) {
                SystemSim.panic("Unexpected " + e + " while reading disk file.");
            }
        }

        return buffer;
    }

    private void readFile(DataInputStream batchLoadingStream) {
        // Read the disk into memory.

        maximumBlockNumber = -1;
        int[] buffer;
        while ((buffer = readDiskBlock(batchLoadingStream)) != null) {
            // Blocks are numbered 0, 1, 2... in file order, so after reading three blocks
            // maximumBlockNumber is 2 and blocksInDisk() is 3.
            diskBlocks.put(++maximumBlockNumber, buffer);
        }
    }

    void write(int diskBlockNumber, int[] block) {
        // Write 'block' to disk block specified by 'diskBlockNumber'

        if (diskBlockNumber < 0) {
            SystemSim.panic("Trying to write a disk block at a negative index.");
        }
        written = true;
        // Writing block 10 to a 3-block disk grows it to 11 blocks; blocks 3 to 9 are written back
        // out as zeros by writeFile().
        maximumBlockNumber = Math.max(maximumBlockNumber, diskBlockNumber);
        // The caller's array is stored as given, so later changes the caller makes to it alter the
        // disk contents.
        diskBlocks.put(diskBlockNumber, block);
    }

    private void writeDiskBlock(DataOutputStream batchStoringStream, int[] buffer) {
        // Write 32-word-block 'buffer' to batchStoringStream, thereby creating
        // a 32-word disk block.

        for (int i = 0; i < 32; i++) {
            try {
                batchStoringStream.writeInt(buffer[i]);
            } catch (IOException e) {
                SystemSim.panic("Unexpected " + e + " while writing disk file.");
            }
        }
    }

    void writeFile(DataOutputStream batchStoringStream) {
        // If anything was written to the disk-block array, write all blocks
        // out, using zero words for any block that was never stored.

        if (written) {
            // Nothing is emitted when no write() happened, so a disk that was only read produces
            // an empty output stream.
            for (int i = 0; i <= maximumBlockNumber; i++) {
                writeDiskBlock(batchStoringStream, getDiskBlock(i));
            }
        }
    }

    private final Dictionary<Integer, int[]> diskBlocks = new Hashtable<>();
    private int maximumBlockNumber;
    private boolean written = false;
    private final int[] zeroBlock = new int[32];
}
