package com.sonyericsson.uicomponents;

import android.graphics.Canvas;

/**
 * A component that is a container for other components.
 * This class is not rendered by default.
 * 
 * To enable rendering of its background or border,
 * implement {@link #onDraw(Canvas, float, float)} yourself
 * or subclass {@link Rectangle} instead.
 */
public class Container extends Component {
	
	/**
	 * Defaults to no id and a zero size, so nothing is laid out until setSize is called.
	 */
	public Container() {
		this(null, 0.0f, 0.0f);
	}

	public Container(String id) {
		this(id, 0.0f, 0.0f);
	}

	public Container(float width, float height) {
		this(null, width, height);
	}
	
	/**
	 * All other constructors funnel here; the size is stored through setSize so subclasses that
	 * override it see the initial size.
	 */
	public Container(String id, float width, float height) {
		super(id);
		setSize(width, height);
	}
	
	/*
	 * Containers do nothing by default, but this may be overridden
	 * to do custom rendering of the background. See class Rectangle for
	 * an example of such an implementation.
	 * 
	 * @see com.sonyericsson.uicomponents.Component#onDraw(android.graphics.Canvas, float, float)
	 */
	@Override
	public void onDraw(Canvas canvas, float x, float y) {
	}
}
