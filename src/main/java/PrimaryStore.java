//  Word-addressed access to primary store, through which an operating system reaches the
//  registers and the disk as well as memory.

interface PrimaryStore {

	/**
	 * Addresses count words, and the registers share one address space with memory.
	 */
	int fetch(int address);

	void store(int address, int value);
}
