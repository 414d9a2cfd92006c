/*
 * Stand-in for the database's oracle.sql.RAW: a RAW value that carries its bytes.
 */
package oracle.sql;

public class RAW {

	private final byte[] bytes;

	public RAW(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
