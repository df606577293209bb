// Replacement for the xUtils ORM's exception (the library is not served): thrown by DbUtils.
package com.lidroid.xutils.exception;

/**
 * A database operation of DbUtils failed.
 */
public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
