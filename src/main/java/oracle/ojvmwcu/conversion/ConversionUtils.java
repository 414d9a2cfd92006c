package oracle.ojvmwcu.conversion;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/**
 * Builds LOBs for the generated wrappers' _Clob and _Blob functions, through the database's
 * default connection.
 */
public class ConversionUtils {

	// The REST wrappers declare no checked exceptions, so a failure is thrown unchecked.
	public static Clob toClob(String value) {
		try {
			Clob clob = new OracleDriver().defaultConnection().createClob();
			clob.setString(1, value);
			return clob;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot create a CLOB", e);
		}
	}

	public static Blob toBlob(byte[] value) {
		try {
			Blob blob = new OracleDriver().defaultConnection().createBlob();
			blob.setBytes(1, value);
			return blob;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot create a BLOB", e);
		}
	}
}
