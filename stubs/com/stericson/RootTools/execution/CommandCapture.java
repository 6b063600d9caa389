/*
 * Stand-in for the RootTools library (no registry serves it): a command that keeps the lines
 * that it was handed.
 */
package com.stericson.RootTools.execution;

public class CommandCapture extends Command {

	private final StringBuilder lines = new StringBuilder();

	public CommandCapture(int id, String... command) {
		super(id, command);
	}

	@Override
	public void commandOutput(int id, String line) {
		lines.append(line).append('\n');
	}

	@Override
	public void commandTerminated(int id, String reason) {
	}

	@Override
	public void commandCompleted(int id, int exitcode) {
	}

	@Override
	public String toString() {
		return lines.toString();
	}
}
