package de.cysavik.playervip.types;

/**
 * VIP SET-Type (SET or ADD)
 */
public enum VIPSetType {
	/**
	 * These are numeric ids. VIPGroup keeps its type as the strings "SET"/"ADD" instead.
	 */
	SET(0),
	ADD(1);
	
	int type;
	private VIPSetType(int type) {
		this.type = type;
	}
	
	public int getTypeID() {
		return type;
	}
	
}
