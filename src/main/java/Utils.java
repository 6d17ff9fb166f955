class Utils {

	/**
	 * For example, trimSuffix("BatchOs.java", ".java") gives "BatchOs", while "BatchOs" comes back
	 * unchanged.
	 */
	static String trimSuffix(String s, String suffix) {
		// Return s less suffix when s ends with it, else s as it is.

		return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}
}
