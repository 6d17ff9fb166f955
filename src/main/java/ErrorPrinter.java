//  Reports an error that ends the run.  In a format, each directive takes the next argument:
//  ~s its text, ~e its class name without the package (for exceptions), and ~n an "n" when its
//  text starts with a vowel, so that "a~n ~s" reads "a Disk" but "an Os".

class ErrorPrinter {

	void printAndDie(String format, Object[] args) {
		StringBuilder message = new StringBuilder();
		int nextArg = 0;

		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			char directive = i + 1 < format.length() ? format.charAt(i + 1) : ' ';

			// A '~' before any other character, or at the very end, is copied as is and takes no
			// argument.
			if (c != '~' || "sen".indexOf(directive) < 0) {
				message.append(c);
				continue;
			}
			i++;
			Object arg = args[nextArg++];
			if (directive == 's') {
				message.append(arg);
			} else if (directive == 'e') {
				message.append(arg.getClass().getSimpleName());
			} else if (String.valueOf(arg).matches("(?i)[aeiou].*")) {
				message.append('n');
			}
		}

		System.err.println(message);
		System.exit(1);
	}
}
