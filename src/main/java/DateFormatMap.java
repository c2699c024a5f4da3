/**
 * Pairs a key with an int value and a zero flag; the longer constructor also stores begin and end
 * indexes and sets substr[2] to 1.
 */
class DateFormatMap {
	/**
	 * Segédstruktúra a bonyolultabb formázási folyamatokhoz
	 */
	String key = "";
	int value = 0;
	int[] substr = new int[3];
	boolean zero = false;
	DateFormatMap(String key, int value, boolean zero) {
		this.value = value;
		this.key = key;
		this.zero = zero;
	}
	DateFormatMap(String key, int value, boolean zero, int beg, int end) {
		this.value = value;
		this.key = key;
		this.zero = zero;
		this.substr[0] = beg;
		this.substr[1] = end;
		this.substr[2] = 1;
	}
}
