import java.lang.reflect.Constructor;

//  This class simulates the computer-under-construction.

class SystemSim implements Hardware {

	//------------------------------------------------------------------------------
	//  PrimaryStore interface implementation.
	//------------------------------------------------------------------------------

	@Override
	public int fetch(int address) {
		Storage.ReadResult readResult = storage.read(address);
		// okStatus is the only status treated as success here; any other status ends the run.
		if (readResult.status != okStatus) {
			ep.printAndDie("storage read failed.", new Object[0]);
		}
		return readResult.value;
	}

	private OperatingSystem getOS(String osClassName, Hardware hardware) {
		// Return an instance of the class named by osClassName.

		// Trim any filename suffix (and the dot) from osClassName to give the name of
		// the compiled class that will be run.

		osClassName = Utils.trimSuffix(osClassName, ".java");
		osClassName = Utils.trimSuffix(osClassName, ".class");
		// Trimming "." last removes a trailing dot left after a name like "Os." or after the
		// earlier suffixes.
		osClassName = Utils.trimSuffix(osClassName, ".");

		Class <?> kls = null;

		try {
			kls = Class.forName(osClassName);
		} catch (ClassNotFoundException e) {
			ep.printAndDie("Can't find the class " + osClassName, new Object[0]);
		}

		Constructor <?> ctor = null;

		try {
			// The OS class must have a public constructor taking exactly one Hardware argument;
			// other constructors are not looked for.
			ctor = kls.getConstructor(Hardware.class);
		} catch (NoSuchMethodException e) {
			ep.printAndDie(
				"The ~s class doesn't contain a public constructor having a " +
				"single argument of type Hardware",
				new Object[] {osClassName});
		} catch (Exception e) {
			ep.printAndDie(
				"Unexpected ~e exception while searching the ~s class for a constructor",
				new Object[] {e, osClassName}
			);
		}

		// Create an instance of the operating system.

		OperatingSystem os = null;

		try {
			os = (OperatingSystem)ctor.newInstance(new Object[] {hardware});
		} catch (Exception e) {
			ep.printAndDie(
				"Unexpected ~e exception while creating a~n ~s-class instance",
				new Object[] {e, osClassName, osClassName});
		}

		return os;
	}

	void go() {
		cpu.go();

		while (true) {

			// Execute one instruction in the CPU.

			interruptRaised = cpu.step();
			// interruptRaised is null if no interrupt occurred during
			// execution of the instruction just executed.

			if (interruptRaised != null) {

				// Switch to kernel mode and have the interrupt handled.

				cpu.setKernelMode();

				// The interrupt is handled in kernel mode, and user mode is restored before the
				// next instruction executes.
				cpu.triggerInterrupt(interruptRaised);

				cpu.clearKernelMode();
			}
		}
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Command-line arguments are \"os-class-name disk-file-name\".");
			System.exit(1);
		}
		new SystemSim(args[0], args[1], new ErrorPrinter()).go();
	}

	static void panic(String messageBody) {
		System.err.println("?! Internal error:");
		System.err.println("?! " + messageBody);
		int methodnameLength = -1, classnameLength = -1, filenameLength = -1;
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Starting at index 2 skips getStackTrace and panic itself, so the listing begins at
		// panic's caller; the last frame is also left out.
		for (int i = 2; i < stackTrace.length - 1; i++) {
			methodnameLength = Math.max(methodnameLength,
			                    stackTrace[i].getMethodName().length());
			classnameLength = Math.max (classnameLength,
			                    stackTrace[i].getClassName().length());
			// getFileName() can return null for frames without source information, which would
			// throw here.
			filenameLength = Math.max (filenameLength,
			                    stackTrace[i].getFileName().length());
		}
		// Widths come from the longest names, so class names line up right-aligned and method and
		// file names left-aligned.
		final String format = "  %" + classnameLength + "s." + "%-" + methodnameLength
		                    + "s " + "%-" + filenameLength + "s %d%n";
		for (int i = 2; i < stackTrace.length - 1; i++) {
			System.err.format(format,
			                  stackTrace[i].getClassName(),
			                  stackTrace[i].getMethodName(),
			                  stackTrace[i].getFileName(),
			                  stackTrace[i].getLineNumber());
		}
		System.exit(1);
	}

	//------------------------------------------------------------------------------
	//  PrimaryStore interface implementation.
	//------------------------------------------------------------------------------

	@Override
	public void store(int address, int value) {
		int status = storage.write(address, value);
		// Unlike fetch(), a failed write is caught only when assertions are enabled.
		assert status == okStatus;
	}

	//------------------------------------------------------------------------------
	//  Constructors.
	//------------------------------------------------------------------------------

	SystemSim(String osClassName, String diskFileName, ErrorPrinter ep) {
		this.ep = ep;

		// Construct the operating system, then the hardware.  Each subsequent
		// object constructor relies on the objects constructed before.
	
		cpu = new Cpu(getOS(osClassName, this));
		// The OS is built before storage and disk exist, so its constructor gets this SystemSim
		// but must not touch storage yet.
		storage = new Storage ();
		batchDisk = new BatchDisk(diskFileName, ep);

		// Resolve circular dependencies.

		batchDisk.setCpu(cpu);
		batchDisk.setStorage(storage);
		storage.setDisk(batchDisk);
		storage.setCpu(cpu);
		cpu.setDisk(batchDisk);
		cpu.setStorage(storage);

		// Initialize the CPU.

		cpu.initialize();
	}

	//------------------------------------------------------------------------------
	//  Instance variables.
	//------------------------------------------------------------------------------

	private BatchDisk batchDisk = null;
	private Cpu cpu = null;
	private ErrorPrinter ep = null;
	private Hardware.Interrupt interruptRaised = null;
	private Storage storage = null;
}
