/*
 * The three font choices available by name: Courier, Helvetica and Times.
 */
package de.dalrefen.pdftoolbox.sign.visual;

public enum FontEnum {
	
	COURIER, HELVETICA, TIMES
}
