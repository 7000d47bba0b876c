/*
 * DSM driver error that can carry the arguments of an OS command, which are printed after the
 * inherited message chain.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixException;
import com.syrenix.util.Messages;

public class DSMException extends SyreNixException {

	private boolean recoverable = true;
	private String[] commandArgs = null;
	
	public DSMException(String msg) {
		super(msg);
	}
	
	public DSMException(String msg, String[] commandArgs) {
		super(msg);
		this.commandArgs = commandArgs;
	}
	
	public DSMException(String msg, Throwable e) {
		super(msg, e);
	}

	/**
	 * When the cause is itself a DSMException, the message list is rebuilt to hold just this
	 * message followed by the cause, replacing whatever the superclass constructor put there.
	 */
	public DSMException(String msg, SyreNixException e) {
		super(msg,e);
		if(e instanceof DSMException) {
			messages.clear();
			messages.add(msg);
			messages.add(e);
		}
	}

	public DSMException(Throwable e) {
		super(e);
	}

	public boolean isRecoverable() {
		return recoverable;
	}
	
	public String getHeader() {
		return "DSM Driver Exception:";
	}
	
	/**
	 * For level 3 and args {"ls","-l"} this appends a "---" line, the heading, "---", then "[0]:
	 * ls" and "[1]: -l", each on its own line.
	 */
	public void appendMessages(StringBuffer buf, int level) {
		super.appendMessages(buf, level);
		if(commandArgs==null)
			return;
		String line = Messages.repeat('-', level);
		buf.append('\n').append(line);
		buf.append('\n').append("OS command and arguments:");
		buf.append('\n').append(line);
		for(int i=0; i<commandArgs.length; i++) {
			buf.append("\n[").append(String.valueOf(i)).append("]: ");
			buf.append(commandArgs[i]);
			
		}
	}
}
