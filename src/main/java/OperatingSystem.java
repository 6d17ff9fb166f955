//  What SystemSim asks of the user's operating-system class.  The class also needs a public
//  constructor taking the single Hardware it runs on.

interface OperatingSystem {

	/**
	 * Called once for each interrupt the CPU hands over, starting with boot.
	 */
	void interrupt(Hardware.Interrupt it);
}
