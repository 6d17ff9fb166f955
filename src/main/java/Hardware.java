//  This interface provides access to the system-simulator resources.  It is of interest
//  to only the people writing operating systems.


interface Hardware extends PrimaryStore {

	// Primary store holds storageSize words; the registers and the idle program sit at its
	// lowest addresses, so an operating system reaches them with fetch and store.

	int storageSize = 1024;

	int programCounterRegister = 0;   // next instruction, relative to base
	int accumulatorRegister = 1;
	int baseRegister = 2;             // first address of the running program's space
	int limitRegister = 3;            // one past its last address
	int haltRegister = 4;             // a store here halts the machine
	int diskCommandRegister = 5;      // a store here starts the disk
	int diskBlockRegister = 6;
	int diskAddressRegister = 7;      // first of the 32 words the disk moves
	int diskStatusRegister = 8;
	int idleProgram = 9;

	// Disk commands.

	int readCommand = 1;
	int writeCommand = 2;

	// Opcodes: an instruction is opcode << 24 | operand, the operand relative to base.

	int loadOpcode = 1;
	int storeOpcode = 2;
	int addOpcode = 3;
	int jumpOpcode = 4;
	int trapOpcode = 5;

	// Statuses of storage reads and writes and of disk commands.

	int okStatus = 10;
	int badAddressStatus = 11;
	int badBlockStatus = 12;
	int badCommandStatus = 13;

	enum Interrupt { boot, disk, illegalInstruction, invalidAddress, systemCall }
}
