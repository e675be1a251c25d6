/*
 * Unchecked exception with an optional detail message, so callers need no throws clause.
 */
package com.solvelin.tengine.exceptions;

import android.support.annotation.NonNull;

public class XGLException extends RuntimeException {

	private static final long serialVersionUID = -1466089211766308792L;

	public XGLException() {
		super();
	}

	public XGLException(@NonNull String detailMessage) {
		super(detailMessage);
	}

}
