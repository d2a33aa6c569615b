/*
 * Holds a floating icon position as a Point with two extra int fields.
 */
package net.daldanor.sdk.floating;

import android.graphics.Point;

final class FloatPosition extends Point {
	public FloatPosition(int x, int y) {
	}

	private int reserved1;
	private int reserved2;
}
