package com.elvatix.bean;

/**
 * Progress text passed from a scan callback to a handler as Message.obj.
 */
public class HandlerMessage {
	private String	name;
	private int		progress;

	public HandlerMessage(String name, int progress) {
		this.name = name;
		this.progress = progress;
	}

	public String getName() {
		return name;
	}

}
