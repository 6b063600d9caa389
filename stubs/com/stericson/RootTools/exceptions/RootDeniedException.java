/*
 * Stand-in for the RootTools library (no registry serves it): thrown when a root shell is asked
 * for and the shell does not run as root.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {

	public RootDeniedException(String message) {
		super(message);
	}
}
