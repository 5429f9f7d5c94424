package com.welrivo.carduola.version;

/**
 * version-updated event listener.
 */
public interface VersionListener {

	/**
	 * not have need to update .
	 */
	public void notUpdate();
	
}
