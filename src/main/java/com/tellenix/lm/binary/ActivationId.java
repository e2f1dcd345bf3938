package com.tellenix.lm.binary;

/**
 * A rights (activation) id with the number of copies requested; partial when fewer copies may be granted.
 */
public class ActivationId {
	private final String id;
	private final int copies;
	/**
	 * Not set by the constructor, so false until setPartial is called.
	 */
	private boolean partial;

	public ActivationId(String id, int copies) {
		this.id = id;
		this.copies = copies;
	}

	public String getId() {
		return id;
	}

	public int getCopies() {
		return copies;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}
}
