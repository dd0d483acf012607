package com.alsarel.ksf.common;

/**
 * Unchecked, so the parsers can throw it from methods that declare IOException without RestClient
 * catching it as one.
 */
public class KsfException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The HTTP statuses that RestClient tells apart. Any other status is UNKNOWN.
	 */
	public enum ErrorCode {
		BAD_REQUEST(400), NOT_FOUND(404), SERVER_ERROR(500), UNKNOWN(0);

		private final int status;

		private ErrorCode(int status) {
			this.status = status;
		}

		public static ErrorCode getErrorCode(int status) {
			for (ErrorCode code : values()) {
				if (code.status == status) {
					return code;
				}
			}
			return UNKNOWN;
		}
	}

	private final ErrorCode errorCode;

	public KsfException(String message) {
		this(ErrorCode.UNKNOWN, message, null);
	}

	public KsfException(String message, Throwable cause) {
		this(ErrorCode.UNKNOWN, message, cause);
	}

	public KsfException(ErrorCode errorCode, String message) {
		this(errorCode, message, null);
	}

	public KsfException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
