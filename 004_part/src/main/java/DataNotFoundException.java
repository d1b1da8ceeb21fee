/**
 * Thrown when a record holds no saved data, as a new store's records do.
 */
public class DataNotFoundException extends Exception {
	public DataNotFoundException() {
	}
}
