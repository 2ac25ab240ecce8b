package com.dinaa.ui;

import com.dinaa.DinaaException;

/**
 * Stand-in for the outside framework's UI module exception: a UIM that cannot be created or run.
 */
public class UiModuleException extends DinaaException {

	private static final long serialVersionUID = 1L;

	public UiModuleException(String message) {
		super(message);
	}
}
