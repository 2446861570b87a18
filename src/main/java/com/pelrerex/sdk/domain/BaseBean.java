package com.pelrerex.sdk.domain;

import java.io.Serializable;

/**
 * Subclasses inherit Serializable from here, so every field they add, arrays included, must be
 * serializable too.
 */
public class BaseBean implements Serializable {
	// transient: not part of the bean's JSON or serialized form
	protected transient String TAG = getClass().getSimpleName();
}
