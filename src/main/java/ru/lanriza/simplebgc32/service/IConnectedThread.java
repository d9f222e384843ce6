package ru.lanriza.simplebgc32.service;

/**
 * Callers only get write; reading from the connection is not part of this type.
 */
public interface IConnectedThread {
	
	/**
	 * Write to the connection.
	 * 
	 * @param buffer
	 *            The bytes to write
	 */
	public void write(byte[] buffer);

}
