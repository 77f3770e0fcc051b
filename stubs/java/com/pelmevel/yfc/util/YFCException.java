// Stand-in for the platform's unchecked error-code exception (com.pelmevel.yfc.util); written from how YPM calls it.
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {
	private final String errorCode;
	private final String description;
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public YFCException(String errorCode) {
		this(errorCode, (String) null);
	}

	public YFCException(String errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public YFCException(Throwable cause) {
		this(cause, null);
	}

	public YFCException(Throwable cause, String description) {
		super(cause);
		this.errorCode = null;
		this.description = description;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value == null ? "" : value);
	}

	public void setAttributes(Map<?, ?> map) {
		if (map != null)
			for (Map.Entry<?, ?> e : map.entrySet())
				setAttribute(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
	}

	/** Own code, else the innermost code of a wrapped YFCException. */
	public String getErrorCode() {
		return errorCode != null ? errorCode : getLastErrorCode();
	}

	public String getLastErrorCode() {
		String code = errorCode;
		for (Throwable t = getCause(); t != null && t != t.getCause(); t = t.getCause())
			if (t instanceof YFCException && ((YFCException) t).errorCode != null) code = ((YFCException) t).errorCode;
		return code;
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		if (errorCode != null) sb.append(errorCode);
		if (description != null && (getCause() == null || !description.equals(getCause().getMessage())))
			sb.append(sb.length() > 0 ? ": " : "").append(description);
		if (!attributes.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(attributes);
		Throwable c = getCause();
		while (c != null && !(c instanceof YFCException) && c.getCause() != null && c.getCause() != c) c = c.getCause();
		if (c != null) sb.append(sb.length() > 0 ? " <- " : "").append(c instanceof YFCException ? c.getMessage() : c.toString());
		return sb.toString();
	}
}
