/*
 * Immutable float holder for a rectangle's lower-left x and y plus its width and height, the order
 * in which CalculateHelper fills it from a PDF rectangle and in which toString prints it.
 */
package de.dalrefen.pdftoolbox.sign.metadata;

public class Rectangle {

	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public Rectangle(float x, float y, float width, float height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Prints the four numbers as (x, y, width, height).
	 */
	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
