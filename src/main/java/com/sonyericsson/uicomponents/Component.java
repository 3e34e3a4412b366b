package com.sonyericsson.uicomponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class that represents one UI component, to be used in a {@link Scene}.
 */
public class Component {

    /**
     * Pivot value for the layout methods indicating that the current position
     * should not be changed.
     */
    public static final float UNCHANGED = Float.MIN_VALUE;

    public static final float LEFT = 0.0f;
    public static final float TOP = 0.0f;
    public static final float CENTER = 0.5f;
    public static final float RIGHT = 1.0f;
    public static final float BOTTOM = 1.0f;

    protected static final String TAG = Component.class.getSimpleName();

    protected static final PorterDuffXfermode SRC_MODE = new PorterDuffXfermode(
            PorterDuff.Mode.SRC);

    protected float mLeft;
    protected float mTop;
    protected float mX;
    protected float mY;
    protected float mPivotX;
    protected float mPivotY;
    protected float mWidth;
    protected float mHeight;

    protected RectF mMargin;
    protected RectF mPadding;

    protected int mScreenX;
    protected int mScreenY;
    protected ArrayList<Component> mChildren;
    protected Component mParent;
    protected boolean mMirrored;
    protected boolean mPreventLayoutMirroring;
    protected boolean mVisible;

    protected Paint mPaint;
    protected Paint mBackgroundPaint;

    // Clip rectangle and mode used when drawing.
    protected RectF mClip;
    protected int mClipMode;

    protected float mOrder;
    protected boolean mChildOrderingConsidered;
    protected Component[] mSorted; // Component array used so sorting does not
    // have to create new objects all the time.

    protected String mId;
    protected HashMap<String, Object> mProperties;

    /**
     * Create an unnamed Component.
     */
    public Component() {
        this(null);
    }

    /**
     * Create a Component with the specified id.
     *
     * @param id The id of this Component. Set to null if unnamed.
     * @see #findById(String)
     */
    public Component(final String id) {
        setId(id);
        mPaint = new Paint();
        mPadding = new RectF();
        mMargin = new RectF();
        setVisible(true);
        setPivotPoint(CENTER, CENTER);
    }

    /**
     * Set the id of this Component.
     *
     * @param id The id, may be null.
     * @see #findById(String)
     */
    public void setId(final String id) {
        mId = id;
    }

    /**
     * Get the id of this Component.
     *
     * @return The id of this Component. May be null.
     * @see #findById(String)
     */
    public String getId() {
        return mId;
    }

    /**
     * Find a descendant of this Component with the specified id. If no such
     * descendant exists, or the id is null, this method returns null. This
     * Component itself is not included in the search.
     *
     * @param id The id to look for.
     * @return The Component with the specified id, or null if no Component have
     *         that id.
     */
    public Component findById(final String id) {
        if (id != null) {
            // Direct children are checked first, so a shallow match wins over a deeper one.
            // Searching then goes depth first in list order.
            int nbrChildren = mChildren != null ? mChildren.size() : 0;

            // Check immediate children.
            for (int indexChildren = 0; indexChildren < nbrChildren;
                    indexChildren++) {
                Component c = mChildren.get(indexChildren);
                if (id.equals(c.mId)) {
                    return c;
                }
            }

            // No immediate child had the given id, search all children.
            for (int indexChildren = 0; indexChildren < nbrChildren;
                    indexChildren++) {
                Component c = mChildren.get(indexChildren).findById(id);
                if (c != null) {
                    return c;
                }
            }

            // No such child.
            return null;
        }
        return null;
    }

    /**
     * Assign a property to this Component.
     *
     * @param property The name of the property.
     * @param object The object to assign to the property.
     * @see #getProperty(String)
     * @see #removeProperty(String)
     */
    public void setProperty(final String property, final Object object) {
        if (mProperties == null) {
            mProperties = new HashMap<String, Object>();
        }
        mProperties.put(property, object);
    }

    /**
     * Get the property with the specified name. If there is no such property,
     * null is returned.
     *
     * @param property The name of the property.
     * @return The assigned property with that name, or null if no property with
     *         that name exists.
     * @see #setProperty(String, Object)
     * @see #removeProperty(String)
     */
    public Object getProperty(final String property) {
        return getProperty(property, null);
    }

    /**
     * Get the property with the specified name. If no property with that name
     * exist, defaultValue is returned.
     *
     * @param property The name of the property.
     * @param defaultValue The value to return if no such property exists.
     * @return The property with the specified name, or defaultValue if no such
     *         property exists.
     */
    public Object getProperty(final String property, final Object defaultValue) {
        // containsKey separates a property stored as null from a missing one, so a stored null is
        // returned instead of defaultValue.
        return mProperties != null && mProperties.containsKey(property)
                ? mProperties.get(property) : defaultValue;
    }

    /**
     * Removes a property with the specified name. If no such property exist,
     * null is returned.
     *
     * @param property The name of the property.
     * @return The removed object, or null if no such object existed.
     * @see #setProperty(String, Object)
     * @see #getProperty(String)
     */
    public Object removeProperty(final String property) {
        return removeProperty(property, null);
    }

    /**
     * Removes a property with the specified name. If no such property exist,
     * defaultValue is returned.
     *
     * @param property The name of the property.
     * @param defaultValue The value to return if no such property exists.
     * @return The removed object, or defaultValue if no such object existed.
     */
    public Object removeProperty(final String property, final Object defaultValue) {
        return mProperties != null && mProperties.containsKey(property)
                ? mProperties.remove(property) : defaultValue;
    }

    /**
     * Set the order of the Component, relative to the Component's siblings. If
     * no order is set, the order is zero.
     *
     * @param order The new order.
     * @see #getOrder()
     */
    public final void setOrder(final float order) {
        mOrder = order;
    }

    /**
     * Get the order of this Component.
     *
     * @return The order of the Component.
     * @see #setOrder(float)
     */
    public final float getOrder() {
        return mOrder;
    }

    /**
     * Consider the child ordering when drawing. If this is set to true, the
     * children will be drawn in the ordering specified by the children's order,
     * otherwise the order of the Component's {@link ArrayList} will be used.
     * The defalt value is false.
     *
     * @param consider True if the ordering of the children is to be considered,
     *            false if not. Default value is false.
     */
    public void setChildOrderingConsidered(final boolean consider) {
        mChildOrderingConsidered = consider;
    }

    /**
     * Sets the position to the specified location. The location is relative to
     * the parent component.
     *
     * @param x The horizontal position relative to the parent component.
     * @param y The vertical position relative to the parent component.
     */
    public void setPosition(final float x, final float y) {
        mX = x;
        mY = y;
    }

    /**
     * Sets the position to the specified location. The position is relative to
     * the parent component. The pivot point at which the position is given
     * must be specified.
     *
     * @param newAbsoluteX The new position relative to the parent component.
     * @param newAbsoluteY The new position relative to the parent component.
     * @param parentPivotX The horizontal pivot point of this component that
     *            the position refers to.
     * @param parentPivotY The vertical pivot point of this component that the
     *            position refers to.
     */
    public void setPosition(float newAbsoluteX, float newAbsoluteY,
            float parentPivotX, float parentPivotY) {
        // The given coordinates name the parentPivot point of this component, while mX and mY
        // store the mPivot point. Subtract the difference times the width. Example: width 100,
        // mPivotX 0.5, parentPivotX 0 at 10 gives mX = 60.
        mX = newAbsoluteX - (parentPivotX - mPivotX) * getWidth();
        mY = newAbsoluteY - (parentPivotY - mPivotY) * getHeight();
    }

    /**
     * Moves the position to a new location. The position change is relative to
     * the parent component.
     *
     * @param deltaX The relative horizontal position change.
     * @param deltaY The relative vertical position change.
     */
    public void move(float deltaX, float deltaY) {
        mX += deltaX;
        mY += deltaY;
    }

    /**
     * Sets the size of the component.
     *
     * @param width The width to use in pixels.
     * @param height The height to use in pixels.
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Sets the size of this component to the size of the bounds of its
     * visible children.
     */
    public void setSizeToChildren() {
        RectF bounds = measureChildrenBounds();
        setSize(bounds.width(), bounds.height());
    }

    /**
     * Set the size of this component to the size of the parent component. If
     * this component has no parent, nothing happens.
     *
     * @param copyMarginAndPadding If set to true, the parent's margin and
     *            padding will also override the target.
     */
    public void setSizeToParent(boolean copyMarginAndPadding) {
        Component parent = getParent();
        if (parent != null) {
            setSizeTo(parent, copyMarginAndPadding);
        }
    }

    /**
     * Set the size of this component to the size of the target component.
     *
     * @param target The target component to set size to.
     * @param copyMarginAndPadding If set to true, the target's margin and
     *            padding will also override this component.
     */
    public void setSizeTo(Component target, boolean copyMarginAndPadding) {
        setSize(target.getWidth(), target.getHeight());
        if (copyMarginAndPadding) {
            setMargin(target.getMargin());
            setPadding(target.getPadding());
        }
    }

    /**
     * Position the component on top of the target component, using the pivot
     * points of both components. The outer borders of the two components are
     * used for layout.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    public void layout(Component target) {
        layout(target, target.getPivotPointX(), target.getPivotPointY(),
                mPivotX, mPivotY);
    }

    /**
     * Position the component on top of the target component, using the pivot
     * point of this component. The outer borders of the two components are
     * used for layout.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @param pivotX The horizontal pivot point for the target component.
     * @param pivotY The vertical pivot point for the target component.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    public void layout(Component target, float pivotX, float pivotY) {
        layout(target, pivotX, pivotY, mPivotX, mPivotY);
    }

    /**
     * Position the component relative to the target component. The outer
     * borders of the two components are used for layout.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @param targetPivotX The horizontal pivot point for the target component.
     * @param targetPivotY The vertical pivot point for the target component.
     * @param myPivotX The horizontal pivot point for this component.
     * @param myPivotY The vertical pivot point for this component.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    public void layout(Component target, float targetPivotX, float targetPivotY,
            float myPivotX, float myPivotY) {
        layout(target, targetPivotX, targetPivotY, myPivotX, myPivotY, false);
    }

    /**
     * Position the component as inside the target component, using the pivot
     * points of both components. The inner borders of the target component are
     * used for layout.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    public void layoutInside(Component target) {
        layoutInside(target, target.getPivotPointX(), target.getPivotPointY(),
                mPivotX, mPivotY);
    }

    /**
     * Position the component as inside the target component, using the pivot
     * point of this component. The inner borders of the target component are
     * used for layout.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @param pivotX The horizontal pivot point for the target component.
     * @param pivotY The vertical pivot point for the target component.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    public void layoutInside(Component target, float pivotX, float pivotY) {
        layoutInside(target, pivotX, pivotY, mPivotX, mPivotY);
    }

    /**
     * Position the component as inside the target component. The inner
     * borders of the target component are used for layout.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @param targetPivotX The horizontal pivot point for the target component.
     * @param targetPivotY The vertical pivot point for the target component.
     * @param myPivotX The horizontal pivot point for this component.
     * @param myPivotY The vertical pivot point for this component.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    public void layoutInside(Component target, float targetPivotX, float targetPivotY,
            float myPivotX, float myPivotY) {
        layout(target, targetPivotX, targetPivotY, myPivotX, myPivotY, true);
    }

    /**
     * Position the component relative to the target component.
     * <p>
     * This component must have an assigned parent component.
     *
     * @param target The target component to layout this component relative to.
     * @param targetPivotX The pivot point for the target component. Set it to
     *            {@link #UNCHANGED} to not change the current position.
     * @param targetPivotY The pivot point for the target component. Set it to
     *            {@link #UNCHANGED} to not change the current position.
     * @param myPivotX The pivot point for this component. Set it to
     *            {@link #UNCHANGED} to not change the current position.
     * @param myPivotY The pivot point for this component. Set it to
     *            {@link #UNCHANGED} to not change the current position.
     * @param inside If the two components should be laid out like one inside
     *            the other. If false, the two components will be laid out on
     *            top of each other.
     * @throws IllegalStateException if this component is not added to any other
     *             component.
     */
    protected void layout(Component target, float targetPivotX, float targetPivotY,
            float myPivotX, float myPivotY, boolean inside) {
        // A parent is required because getOriginX and getOriginY walk the parent chain. Without a
        // parent, the relative position could not be placed in the same space as the target.
        if (mParent == null) {
            throw new IllegalStateException("Component must be added to scene before layout.");
        }

        // Calculate the new position, and set it.
        float newX = mX, newY = mY;
        // If either pivot is UNCHANGED, that axis keeps its current value, so each axis can be
        // laid out on its own.
        if (targetPivotX != UNCHANGED && myPivotX != UNCHANGED) {
            float absoluteTargetX = target.getOriginX() + (inside ? target.getInnerX(targetPivotX)
                    : target.getX(targetPivotX));
            // Both terms are turned into the same parent-relative space. The target's absolute
            // point, minus this component's parent origin, minus the distance from the requested
            // pivot to the stored pivot. Example: target point at 100, origin 20, myPivot 1,
            // mPivot 0.5, width 40 gives 100 - 20 - 20 = 60.
            newX = absoluteTargetX - getOriginX() - (myPivotX - mPivotX) * getWidth();
        }
        if (targetPivotY != UNCHANGED && myPivotY != UNCHANGED) {
            float absoluteTargetY = target.getOriginY() + (inside ? target.getInnerY(targetPivotY)
                    : target.getY(targetPivotY));
            newY = absoluteTargetY - getOriginY() - (myPivotY - mPivotY) * getHeight();
        }
        setPosition(newX, newY);
    }

    /**
     * Layouts all children of this Component. If this Component has no children
     * this method will do nothing.
     * <p>
     * All children will be laid out around the bounding box that encloses all
     * children. This is done by moving the children. The position setting of a
     * component is usually located at a certain pivot point. That pivot point
     * is set like a singular point of the component, ignoring either margins
     * and padding. The given pivot point of the component is also used when
     * moving the child component. Margins and padding will not affect the layed
     * out children, except for the fact that these parameters are taken into
     * account when calculating the bounding box.
     *
     * @param pivotX The pivot point to layout the children around.
     * @param pivotY The pivot point to layout the children around.
     */
    public void layoutChildren(float pivotX, float pivotY) {
        layoutChildren(mPivotX, mPivotY, pivotX, pivotY);
    }

    /**
     * Layouts all children of this Component relative to the given pivot point
     * of this Component. If this Component has no children this method will do
     * nothing.
     * <p>
     * See {@link #layoutChildren(float, float)} for more information on how
     * layout of children is done.
     *
     * @param myPivotX The pivot of this component to layout around.
     * @param myPivotY The pivot of this component to layout around.
     * @param childrenPivotX The pivot point to layout the children around.
     * @param childrenPivotY The pivot point to layout the children around.
     */
    public void layoutChildren(float myPivotX, float myPivotY,
            float childrenPivotX, float childrenPivotY) {
        // The offset moves the children's bounding box to start at zero, then shifts by this
        // component's chosen pivot's offset from its own pivot, and by the chosen fraction of the
        // bounds size. All children move by the same amount, so their relative layout is kept.
        RectF bounds = measureChildrenBounds();
        float originX = -bounds.left;
        float originY = -bounds.top;
        // Children are placed relative to this component's pivot, so with myPivot at the pivot
        // and childrenPivot 0.5 the children's box is centred on 0.
        float myXOffset = (myPivotX - mPivotX) * getWidth();
        float myYOffset = (myPivotY - mPivotY) * getHeight();
        float childrenXOffset = -childrenPivotX * bounds.width();
        float childrenYOffset = -childrenPivotY * bounds.height();
        float offsetX = originX + myXOffset + childrenXOffset;
        float offsetY = originY + myYOffset + childrenYOffset;

        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int indexMoving = nbrChildren - 1; indexMoving >= 0; indexMoving--) {
            Component moving = mChildren.get(indexMoving);
            moving.move(offsetX, offsetY);
        }
    }

    /**
     * Convert the relative x distance to an absolute distance.
     *
     * @param relativeDistanceX The relative x distance.
     * @return The absolute x distance.
     */
    public float toPixelDistanceX(float relativeDistanceX) {
        return getWidth() * relativeDistanceX;
    }

    /**
     * Convert the relative y distance to an absolute distance.
     *
     * @param relativeDistanceY The relative y distance.
     * @return The absolute y distance.
     */
    public float toPixelDistanceY(float relativeDistanceY) {
        return getHeight() * relativeDistanceY;
    }

    /**
     * Convert the relative x position to an absolute position.
     *
     * @param pivotX The relative x position.
     * @return The absolute x position.
     */
    public float toPixelPositionX(float pivotX) {
        return getX(LEFT) + toPixelDistanceX(pivotX);
    }

    /**
     * Convert the relative y position to an absolute position.
     *
     * @param pivotY The relative y position.
     * @return The absolute y position.
     */
    public float toPixelPositionY(float pivotY) {
        return getY(TOP) + toPixelDistanceY(pivotY);
    }

    /**
     * Adds a child to this component. The child will be added last in the list
     * of children.
     *
     * @param child The new child to add, must not be null.
     */
    public void addChild(final Component child) {
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        mChildren.add(child);
        // The parent is set before onAddedTo so overrides can see it through getParent.
        child.mParent = this;
        child.onAddedTo(this);
    }

    public void addChildFirst(final Component child) {
        addChildAt(0, child);
    }

    /**
     * Adds the given child before the referenced component. If no such
     * reference exists, the given child will be added first in the list.
     *
     * @param reference The reference component to add child before.
     * @param child The component to add.
     * @return True if the referenced component was not null, and the reference
     *         was found, false if the component was added first in the list.
     */
    public boolean addChildBefore(final Component reference, final Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(reference);
            if (index != -1) {
                addChildAt(index, child);
                return true;
            }
        }
        addChildAt(0, child);
        return false;
    }

    /**
     * Adds the given child after the referenced component. If no such
     * reference exists, the given child will be added last in the list.
     *
     * @param reference The reference component to add child after.
     * @param child The component to add.
     * @return True if the reference was found, false if the component was
     *         added last in the list.
     */
    public boolean addChildAfter(final Component reference, final Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(reference);
            if (index != -1) {
                addChildAt(index + 1, child);
                return true;
            }
        }
        addChild(child);
        return false;
    }

    /**
     * Adds a child to this Component at the specified index.
     *
     * @param index The index to add the child at.
     * @param child The new child to add, must not be null.
     */
    public void addChildAt(int index, final Component child) {
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        mChildren.add(index, child);
        child.mParent = this;
        child.onAddedTo(this);
    }

    /**
     * Removes the specified child component.
     *
     * @param index The index of the component that shall be removed.
     * @return The component that was removed, or null if no component was
     *         removed.
     * @throws IndexOutOfBoundsException if index is smaller than zero or not
     *             smaller than the number of Components.
     */
    public Component removeChildAt(final int index) {
        if (mChildren != null) {
            // remove(int) throws for an out-of-range index instead of returning null.
            Component component = mChildren.remove(index);
            if (component != null) {
                component.mParent = null;
                component.onRemovedFrom(this);
                return component;
            }
        }
        return null;
    }

    /**
     * Removes the specified child component.
     *
     * @param toRemove The child that shall be removed.
     * @return The component that was removed, or null if no component was
     *         removed.
     */
    public Component removeChild(final Component toRemove) {
        // Goes through removeChildAt, so mParent is cleared and onRemovedFrom is called.
        int index = mChildren != null ? mChildren.indexOf(toRemove) : -1;
        return index != -1 ? removeChildAt(index) : null;
    }

    /**
     * Removes the specified child component.
     *
     * @param id The id of the component that shall be removed.
     * @return The removed component, or null if no matching Component was
     *         removed.
     */
    public Component removeChild(final String id) {
        if (mChildren != null) {
            // findById searches every descendant, but removeChild(Component) removes only direct
            // children. A deeper match is therefore not removed and null is returned.
            Component child = findById(id);
            if (child != null) {
                return removeChild(child);
            }
        }
        return null;
    }

    /**
     * Replace a specified child Component with another Component. If
     * toBeReplaced does not exist as a child, newChild is added last in the
     * children list. If toBeReplaced is null and no such child component
     * exists, this method has the same effect as having called
     * {@link #addChild(Component)} with newChild as parameter.
     *
     * @param toBeReplaced The Component to be replaced, may be null.
     * @param newChild The Component to replace toBeReplaced with.
     * @return True if the toBeReplaced Component existed and was replaced, false
     *         if newChild was added to the end of the list.
     */
    public boolean replaceChild(final Component toBeReplaced, final Component newChild) {
        if (mChildren != null) {
            int indexOfToBeReplaced = mChildren.indexOf(toBeReplaced);
            if (indexOfToBeReplaced != -1) {
                mChildren.set(indexOfToBeReplaced, newChild);
                // Called after set() so toBeReplaced has already left the list when its callback
                // runs.
                toBeReplaced.mParent = null;
                toBeReplaced.onRemovedFrom(this);
                newChild.mParent = this;
                newChild.onAddedTo(this);
                return true;
            }
        }
        addChild(newChild);
        return false;
    }

    /**
     * Replace a specified child Component with another Component. If the child
     * to be replaced does not exist, newChild is added last in the list of
     * children.
     *
     * @param idToBeReplaced The id of the Component to be replaced.
     * @param newChild The Component to add.
     * @return True if the specified Component existed and was replaced, false if
     *         newChild was added to the end of the list.
     */
    public boolean replaceChild(final String idToBeReplaced, final Component newChild) {
        if (mChildren != null) {
            // A deeper match is not found by indexOf, so replaceChild(Component, Component)
            // appends newChild and returns false.
            Component toBeReplaced = findById(idToBeReplaced);
            if (toBeReplaced != null) {
                return replaceChild(toBeReplaced, newChild);
            }
        }
        addChild(newChild);
        return false;
    }

    /**
     * Removes all children from this Component. If no children exists, this
     * method does nothing.
     */
    public void clear() {
        // Removing from the end avoids shifting the list. onRemovedFrom is not called here.
        if (mChildren != null) {
            for (int indexChildren = mChildren.size() - 1; indexChildren >= 0;
                    indexChildren--) {
                Component c = mChildren.remove(indexChildren);
                if (c != null) {
                    c.mParent = null;
                }
            }
        }
    }

    /**
     * Removes all the children from this Component and all it's children
     * recursively. If no children exists, this method does nothing.
     */
    public void clearAllDescendants() {
        if (mChildren != null) {
            for (int indexChildren = mChildren.size() - 1; indexChildren >= 0;
                    indexChildren--) {
                Component c = mChildren.remove(indexChildren);
                if (c != null) {
                    c.mParent = null;
                    c.clearAllDescendants();
                }
            }
        }
    }

    /**
     * Get the child component at the specified index.
     *
     * @param index The index of the child to retrieve.
     * @return The Component at the specified index.
     * @throws IndexOutOfBoundsException if this Component has no children, or
     *             index is smaller than zero or not smaller than the number of
     *             Components.
     */
    public Component getChild(final int index) {
        if (mChildren == null) {
            throw new IndexOutOfBoundsException("Component has no children.");
        }
        return mChildren.get(index);
    }

    /**
     * Get the number of direct children this component has.
     *
     * @return The number of direct children this component has.
     */
    public int getNbrChildren() {
        return mChildren != null ? mChildren.size() : 0;
    }

    /**
     * Gets the parent component of this component. If this component has no
     * parent, null is returned.
     *
     * @return The parent component, or null if this component does not have a
     *         parent.
     */
    public Component getParent() {
        return mParent;
    }

    /**
     * Returns all the children as a list, sorted on children's order.
     *
     * @return A list of children sorted by the order.
     */
    public List<Component> getChildrenSorted() {
        sortChildren();
        final Component[] sorted = mSorted;
        // This requires that the Component has children. sortChildren reads mChildren.size() and
        // would throw if mChildren were still null.
        int nbrChildren = mChildren.size();
        List<Component> sortedList = new ArrayList<Component>(nbrChildren);
        for (int indexChildren = 0; indexChildren < nbrChildren;
                indexChildren++) {
            sortedList.add(sorted[indexChildren]);
        }

        // Clear the shared array after copying so it holds no references to children that may
        // later be removed. drawChildrenSorted does the same after it draws.
        Arrays.fill(mSorted, null);
        return sortedList;
    }

    /**
     * Set the visibility of this component. Non-visible components, and their
     * children, will not be drawn on screen. Touch events are still dispatched
     * to this component. Default value is true (set to visible).
     *
     * @param visible Visibility of the component.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Query the visibility of the component.
     *
     * @return True if the component and its children are drawn on screen, false
     *         if not drawn on screen.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Sets the alpha value of the paint of this component. The alpha is a
     * float between 0-1, where 0 means totally transparent, and 1 means totally
     * opaque.
     *
     * @param alpha The alpha value to be set.
     * @see #setAlpha(int)
     */
    public void setAlphaf(float alpha) {
        // Example: 0.5 maps to 128. Values outside 0 to 1 are passed to Paint unclamped.
        mPaint.setAlpha(Math.round(alpha * 255f));
    }

    /**
     * Gets the alpha value of the paint of this component. The alpha is a
     * float between 0-1, where 0 means totally transparent, and 1 means totally
     * opaque.
     *
     * @return The alpha value.
     * @see #getAlpha()
     */
    public float getAlphaf() {
        return mPaint.getAlpha() * (1f / 255f);
    }

    /**
     * Sets the alpha value of the paint of this component. The alpha is an
     * integer between 0-255, where 0 means totally transparent, and 255 means
     * totally opaque.
     *
     * @param alpha The alpha value to be set.
     * @see #setAlphaf(float)
     */
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    /**
     * Gets the alpha value of the paint of this component. The alpha is an
     * integer between 0-255, where 0 means totally transparent, and 255 means
     * totally opaque.
     *
     * @return The alpha value.
     * @see #getAlphaf()
     */
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    /**
     * Sets the background color of this component. If color is
     * Color.TRANSPARENT, no background will be drawn.
     *
     * @param color The background color.
     */
    public void setBackgroundColor(int color) {
        // A transparent color removes the paint entirely, so draw skips the background rectangle.
        if (color == Color.TRANSPARENT) {
            mBackgroundPaint = null;
        } else {
            if (mBackgroundPaint == null) {
                mBackgroundPaint = new Paint();
            }
            mBackgroundPaint.setColor(color);
        }
    }

    /**
     * Get the x position of the component. The position is relative to the
     * parent component.
     *
     * @return The x position.
     */
    public float getX() {
        return mX;
    }

    /**
     * Get the y position of the component. The position is relative to the
     * parent component.
     *
     * @return The y position.
     */
    public float getY() {
        return mY;
    }

    /**
     * Get the x position of a specified point of the component. The position is
     * relative to the parent component.
     *
     * @param point The point in the component to calculate the position of. 0
     *            is the left edge, 0.5 is the center, 1 is the right edge.
     *            Negative values or values above 1 is allowed.
     * @return The position.
     */
    public float getX(float point) {
        // Positions are stored at the pivot point, so any other point is reached by the pivot
        // difference times the width. Example: mX 50, mPivotX 0.5, width 100, point 0 gives 0.
        return mX + (point - mPivotX) * getWidth();
    }

    /**
     * Get the y position of a specified point of the component. The position is
     * relative to the parent component.
     *
     * @param point The point in the component to calculate the position of. 0
     *            is the top edge, 0.5 is the center, 1 is the bottom edge.
     *            Negative values or values above 1 is allowed.
     * @return The position.
     */
    public float getY(float point) {
        return mY + (point - mPivotY) * getHeight();
    }

    /**
     * Get the relative x position inside this Component adjusted for padding,
     * margin and pivot point. The position is relative to the parent component.
     *
     * @param relativePoint The relative point inside this component to query
     *            the position of. 0.0 will return the relative x position for
     *            the left edge, 1.0 will return the relative x position for the
     *            right edge, etc. This parameter may be set to values smaller
     *            than 0, or greater than 1.
     * @return The relative x position inside this component.
     */
    public float getInnerX(float relativePoint) {
        // Go back from the pivot to the left edge, then in past the padding and margin, then
        // across the inner width by relativePoint.
        return mX - mPivotX * getWidth()
                + mPadding.left + mMargin.left
                + getInnerWidth() * relativePoint;
    }

    /**
     * Get the relative y position inside this Component adjusted for padding,
     * margin and pivot point. The position is relative to the parent component.
     *
     * @param relativePoint The relative point inside this component to query
     *            the position of. 0.0 will return the relative y position for
     *            the top edge, 1.0 will return the relative y position for the
     *            bottom edge, etc. This parameter may be set to values smaller
     *            than 0, or greater than 1.
     * @return The relative y position inside this component.
     */
    public float getInnerY(float relativePoint) {
        return mY - mPivotY * getHeight()
                + mPadding.top + mMargin.top
                + getInnerHeight() * relativePoint;
    }

    /**
     * Get the origin x position, that is where the x coordinate 0 is located in
     * the component. The origin is relative to the Scene's origin.
     *
     * @return The x position of the origin, in relation to the Scene.
     */
    public float getOriginX() {
        // This sums the mX of every ancestor but not the component's own mX. That matches how draw
        // passes mX + parentX down to its children, though draw also subtracts pivot offsets per
        // component.
        float x = 0;
        Component current = mParent;
        while (current != null) {
            x += current.mX;
            current = current.mParent;
        }
        return x;
    }

    /**
     * Get the origin y position, that is where the y coordinate 0 is located in
     * the component. The origin is relative to the Scene's origin.
     *
     * @return The y position of the origin, in relation to the Scene.
     */
    public float getOriginY() {
        float y = 0;
        Component current = mParent;
        while (current != null) {
            y += current.mY;
            current = current.mParent;
        }
        return y;
    }

    /**
     * Calculate the smallest rectangle that contains this component and all its
     * visible children.
     *
     * @return The bounding rectangle of this component, and its visible
     *         children. The rectangle's position is relative to the parent
     *         component of this component.
     * @see #measureBounds(RectF)
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    /**
     * Calculate the smallest rectangle that contains this component and all its
     * visible children, recursively. This method avoids object creation by not
     * creating a new rectangle object, but fills the given rectangle.
     *
     * @param measured The RectF object to fill with the measured bounds. If
     *            null, this method creates a new RectF object. The specified
     *            object also gets returned.
     * @return The bounding rectangle of this component, and its children
     *         recursively. The rectangle's position is relative to the parent
     *         component of this component.
     * @see #measureBounds()
     */
    public RectF measureBounds(RectF measured) {
        return measureBounds(measured, 0, 0, true);
    }

    /**
     * Calculate the smallest rectangle that contains all visible children of
     * this component, recursively.
     *
     * @return The bounding rectangle of the children of this component.
     * @see #measureChildrenBounds(RectF)
     */
    public RectF measureChildrenBounds() {
        return measureChildrenBounds(null);
    }

    /**
     * Calculate the smallest rectangle that contains all visible children of
     * this component, recursively. This method avoids creating a new rectangle
     * object, but fills the given rectangle.
     *
     * @param measured The RectF object to fill with the calculated bounds. If
     *            null, a new RectF object is created.
     * @return The bounding rectangle of the children of this component.
     * @see #measureChildrenBounds()
     */
    public RectF measureChildrenBounds(RectF measured) {
        // The offsets -mX and -mY cancel the childX and childY shift inside measureBounds, so the
        // result is relative to this component's own origin rather than its parent's.
        return measureBounds(measured, -mX, -mY, false);
    }

    private RectF measureBounds(RectF measured, float originX, float originY,
            boolean measureSelf) {
        if (measured == null) {
            measured = new RectF();
        }

        float left, top, right, bottom;
        if (measureSelf) {
            left = originX + getX(LEFT);
            top = originY + getY(TOP);
            right = originX + getX(RIGHT);
            bottom = originY + getY(BOTTOM);
        } else {
            // When measuring only the children, the bounds start as an empty sentinel so the first
            // visible child sets them. If no child is visible the result is left at MAX_VALUE and
            // -MAX_VALUE.
            left = Float.MAX_VALUE;
            top = Float.MAX_VALUE;
            right = -Float.MAX_VALUE;
            bottom = -Float.MAX_VALUE;
        }
        // The caller's rectangle is reused as scratch space for recursive child measurements. It
        // is overwritten on every pass and only receives the final bounds at the end.
        RectF tempBounds = measured;
        // Children are positioned relative to this component's mX and mY, so their parent-relative
        // edges get this offset added. Example: with origin 0, mX 10, and a child whose getX(0) is
        // 5, the child's left edge is 15.
        float childX = originX + mX;
        float childY = originY + mY;
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int indexChildren = 0; indexChildren < nbrChildren;
                indexChildren++) {
            Component c = mChildren.get(indexChildren);
            if (!c.mVisible) {
                continue;
            }
            float cLeft, cTop, cRight, cBottom;
            if (c.getNbrChildren() != 0) {
                // A child with children of its own is measured recursively, so its bounds include
                // its visible descendants. A child with no children contributes only its own
                // edges.
                c.measureBounds(tempBounds, childX, childY, true);
                cLeft = tempBounds.left;
                cTop = tempBounds.top;
                cRight = tempBounds.right;
                cBottom = tempBounds.bottom;
            } else {
            cLeft = childX + c.getX(LEFT);
            cTop = childY + c.getY(TOP);
            cRight = childX + c.getX(RIGHT);
            cBottom = childY + c.getY(BOTTOM);
            }

            if (cLeft < left) {
                left = cLeft;
            }
            if (cTop < top) {
                top = cTop;
            }
            if (cRight > right) {
                right = cRight;
            }
            if (cBottom > bottom) {
                bottom = cBottom;
            }
        }

        measured.set(left, top, right, bottom);
        return measured;
    }

    /**
     * Get the x position of the component on the screen. This is the absolute
     * position in relation to the parent Scene.
     *
     * @return The screen x of this component.
     */
    public int getScreenX() {
        return mScreenX;
    }

    /**
     * Get the y position of the component on the screen. This is the absolute
     * position in relation to the parent Scene.
     *
     * @return The screen y of this component.
     */
    public int getScreenY() {
        return mScreenY;
    }

    /**
     * Get the pivot point of this Component. The point, ranging between 0 and
     * 1, describes at which point the Component is positioned in relation to the
     * Component. A Component position is usually located at a certain pivot
     * point, unless it is specifically changed after layout is done. For
     * instance, a pivot points value (0,1) means that the position of the
     * Component will be at the lower left. A pivot point value (0.5, 0.5) means
     * that the Component is position in its center.
     *
     * @return The current pivot point, where 0.5f means that the respective
     *         pivot point is at the center.
     */
    public float getPivotPointX() {
        return mPivotX;
    }

    /**
     * Get the pivot point of this Component. The point, ranging between 0 and
     * 1, describes at which point the Component is positioned in relation to the
     * Component. A Component position is usually located at a certain pivot
     * point. For instance, a pivot points value (0,1) means that the position
     * of the Component will be at the lower left. A pivot point value (0.5,
     * 0.5) means that the Component is position in its center.
     *
     * @return The current pivot point, where 0.5f means that the respective
     *         pivot point is at the center.
     */
    public float getPivotPointY() {
        return mPivotY;
    }

    /**
     * Set the pivot point of this Component. The point, ranging between 0 and
     * 1, describes at which point the Component is positioned in relation to the
     * Component. A Component position is usually located at a certain pivot
     * point. For instance, a pivot points value (0,1) means that the position
     * of the Component will be at the lower left. A pivot point value (0.5,
     * 0.5) means that the Component is position in its center.
     *
     * @param x The x coordinate to set to. Not equal to {@link #UNCHANGED}.
     * @param y The y coordinate to set to. Not equal to {@link #UNCHANGED}.
     */
    public void setPivotPoint(float x, float y) {
        mPivotX = x;
        mPivotY = y;
    }

    /**
     * Sets the padding. Padding is a rect that expands the boundaries of the
     * content to be drawn, and thus pushes the content rect slightly. The
     * padding does however not affect the content, like the background images
     * are expanded by the padding.
     *
     * @param padding The padding to add to the component.
     */
    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets the padding. Padding is a rect that expands the boundaries of the
     * content to be drawn, and thus pushes the content rect slightly. The
     * padding does however not affect the content, like the background images
     * are expanded by the padding.
     *
     * @param padding The padding to add to the component. The values in this
     *            rectangle will not be kept, but the values will be copied.
     */
    public void setPadding(final Rect padding) {
        mPadding.set(padding);
    }

    /**
     * Sets the padding. Padding is a rect that expands the boundaries of the
     * content to be drawn, and thus pushes the content rect slightly. The
     * padding does however not affect the content, like the background images
     * are expanded by the padding.
     *
     * @param padding The padding to add to the component. The values in this
     *            rectangle will not be kept, but the values will be copied.
     */
    public void setPadding(final RectF padding) {
        mPadding.set(padding);
    }

    /**
     * Sets the padding. Padding is a rect that expands the boundaries of the
     * content to be drawn, and thus pushes the content rect slightly. The
     * padding does however not affect the content, like the background images
     * are expanded by the padding.
     *
     * @param left The amount of padding to add at the left side, in pixels. May
     *            be negative.
     * @param top The amount of padding to add at the top, in pixels. May be
     *            negative.
     * @param right The amount of padding to add at the right side, in pixels.
     *            May be negative.
     * @param bottom The amount of padding to add at the bottom, in pixels. May
     *            be negative.
     */
    public void setPadding(float left, float top, float right, float bottom) {
        mPadding.set(left, top, right, bottom);
    }

    /**
     * Get the padding for this Component.
     *
     * @return The padding used for this Component. The padding is returned as
     *         an object reference, so changing the values of the object changes
     *         the padding of this Component.
     */
    public RectF getPadding() {
        return mPadding;
    }

    /**
     * Sets the margin. Same as the padding parameter, but applied to the
     * outside of a component.
     *
     * @param margin The margin to set on all sides.
     * @see #setPadding(float)
     */
    public void setMargin(float margin) {
        setMargin(margin, margin, margin, margin);
    }

    /**
     * Sets the margin. Same as the padding parameter, but applied to the
     * outside of a component.
     *
     * @param margin The margin to set. The values in this rectangle will not be
     *            kept, but the values will be copied.
     * @see #setPadding(float)
     */
    public void setMargin(final Rect margin) {
        mMargin.set(margin);
    }

    /**
     * Sets the margin. Same as the padding parameter, but applied to the
     * outside of a component.
     *
     * @param margin The margin to set. The values in this rectangle will not be
     *            kept, but the values will be copied.
     * @see #setPadding(float)
     */
    public void setMargin(final RectF margin) {
        mMargin.set(margin);
    }

    /**
     * Sets the margin. Same as the padding parameter, but applied to the
     * outside of a component.
     *
     * @param left The amount of margin to add at the left side, in pixels. May
     *            be negative.
     * @param top The amount of margin to add at the top, in pixels. May be
     *            negative.
     * @param right The amount of margin to add at the right side, in pixels.
     *            May be negative.
     * @param bottom The amount of margin to add at the bottom, in pixels. May
     *            be negative.
     * @see #setPadding(float)
     */
    public void setMargin(float left, float top, float right, float bottom) {
        mMargin.set(left, top, right, bottom);
    }

    /**
     * Get the margin for this Component.
     *
     * @return The margin used for this Component. The margin is returned as an
     *         object reference, so changing the values of the object changes
     *         the margin of this Component.
     */
    public RectF getMargin() {
        return mMargin;
    }

    /**
     * The width of the inside of the Component without padding and margin. This
     * is the actual size of the content area of the Component.
     *
     * @return The width of the content inside the padding of the Component.
     */
    public float getInnerWidth() {
        return getWidth() - mPadding.left - mPadding.right - mMargin.left
                - mMargin.right;
    }

    /**
     * The height of the inside of the Component without padding and margin.
     * This is the actual size of the content area of the Component.
     *
     * @return The height of the content inside the padding of the Component.
     */
    public float getInnerHeight() {
        return getHeight() - mPadding.top - mPadding.bottom - mMargin.top
                - mMargin.bottom;
    }

    /**
     * Sets the Paint to be used when drawing. This is only applied to the
     * Component, and not for any of its children. The alpha value set through
     * {@link #setAlpha(int)} or {@link #setAlphaf(float)} is stored in this
     * paint.
     *
     * @param paint The paint to be used when drawing. Must not be null.
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /**
     * Gets the paint that will be used when drawing the component.
     *
     * @return The Paint object currently used for drawing.
     */
    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Clip the drawing of this Component. The clip will also affect all
     * children of this Component recursively.
     *
     * @param clipMode The clipping method to apply. This new mode will replace
     *            the previous set clipping mode.
     * @param clip The clipping rectangle. May be null, in which case clipping
     *            is turned off.
     */
    public void setClip(int clipMode, Rect clip) {
        if (clip != null) {
            setClip(clipMode, clip.left, clip.top, clip.width(), clip.height());
        } else {
            setNoClipping();
        }
    }

    /**
     * Clip the drawing of this Component. The clip will also affect all
     * children of this Component recursively.
     *
     * @param clipMode The clipping method to apply. This new mode will replace
     *            the previous set clipping mode.
     * @param clip The clipping rectangle. May be null, in which case clipping
     *            is turned off.
     */
    public void setClip(int clipMode, RectF clip) {
        if (clip != null) {
            setClip(clipMode, clip.left, clip.top, clip.width(), clip.height());
        } else {
            setNoClipping();
        }
    }

    /**
     * Clip the drawing of this Component. The clip will also affect all
     * children of this Component recursively.
     *
     * @param clipMode The clipping method to apply. This new mode will replace
     *            the previous set clipping mode.
     * @param left The left edge of the clip rectangle.
     * @param top The top edge of the clip rectangle.
     * @param width The width of the clip rectangle. This value may and can be a
     *            negative value,
     * @param height The height of the clip rectangle.
     */
    public void setClip(int clipMode, float left, float top,
            float width, float height) {
        mClipMode = clipMode;
        if (mClip == null) {
            // Stored as edges; a negative width or height gives right less than left.
            mClip = new RectF(left, top, left + width, top + height);
        } else {
            mClip.set(left, top, left + width, top + height);
        }
    }

    /**
     * Sets the clipping to the automatic clipping mode. The drawing of this
     * Component and its children is clipped to the bounds of this Component.
     */
    public void setAutoClipping() {
        mClipMode = CLIP_AUTO;
    }

    /**
     * Sets the clipping mode to not use clipping. This is default.
     */
    public void setNoClipping() {
        mClipMode = CLIP_NONE;
    }

    /**
     * Sets the component to be opaque. An opaque component is drawn with the
     * SRC transfer mode, replacing what is beneath it instead of blending.
     *
     * @param opaque If the component should be drawn as opaque or not.
     */
    public void setOpaque(boolean opaque) {
        if (opaque) {
            mPaint.setXfermode(SRC_MODE);
        } else {
            mPaint.setXfermode(null);
        }
    }

    /**
     * Check if the given point is within the area of the component, as it was
     * last drawn on screen.
     *
     * @param x The x position in screen coordinates to check.
     * @param y The y position in screen coordinates to check.
     * @return True if the given position is within the area of this Component.
     */
    public boolean contains(float x, float y) {
        float left = mScreenX, top = mScreenY;
        float width = getWidth(), height = getHeight();
        // Uses the size from getWidth and getHeight now, with the position cached at the last
        // draw. A size change since then moves the hit area's far edge.
        return x >= left && y >= top && x <= left + width && y <= top + height;
    }

    /**
     * Use this method to notify of touch events. This method will dispatch the
     * event to its depending children. The method will always start checking
     * with the topmost component's children.
     *
     * @param event The event's data.
     * @return True if the event was consumed, false if not consumed. If one
     *         component consumes the event, it will not propagate throughout
     *         the component tree.
     */
    public boolean dispatchTouchEvent(final MotionEvent event) {
        int nbrChildren = mChildren != null ? mChildren.size() : 0;

        // Start checking with the top's children, down to the lowest children.
        for (int indexIterator = nbrChildren - 1; indexIterator >= 0;
                indexIterator--) {
            Component current = mChildren.get(indexIterator);
            if (current.dispatchTouchEvent(event)) {
                return true;
            }
        }

        // No child consumed the event, tell myself.
        return onTouchEvent(event);
    }

    /**
     * Draw this Component on the screen. The drawing is done at the relative
     * coordinates of the parent.
     *
     * @param canvas The canvas to draw the Component on.
     */
    public void draw(final Canvas canvas) {
        draw(canvas, 0, 0);
    }

    /**
     * Draw this Component on the screen. The drawing is done at the relative
     * coordinates of the parent.
     *
     * @param canvas The canvas to draw the Component on.
     * @param parentX The x position to draw this Component at, in relation to
     *            the parent.
     * @param parentY The y position to draw this Component at, in relation to
     *            the parent.
     */
    public void draw(final Canvas canvas, final float parentX, final float parentY) {
        if (!mVisible) {
            return;
        }

        float width = getWidth(), height = getHeight();
        // The screen position is the top-left corner: the parent-relative pivot position plus the
        // parent offset, minus the pivot fraction of the size.
        float screenX = mX + parentX - mPivotX * width,
                screenY = mY + parentY - mPivotY * height;
        // Cached as truncated ints so contains() can hit-test against where the component was last
        // drawn. Before the first draw these are 0.
        mScreenX = (int) screenX;
        mScreenY = (int) screenY;

        // Clip content if enabled.
        boolean usingClip = mClipMode != CLIP_NONE;
        if (usingClip) {
            // CLIP_LOCAL and CLIP_GLOBAL read mClip. An empty rectangle is made here if a mode was
            // set without one, so clipping does not fail on null.
            if (mClip == null) {
                mClip = new RectF();
            }
            // Saved before clipping and restored at the end, so this clip applies to this subtree
            // only and siblings stay unclipped.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            if (mClipMode == CLIP_AUTO) {
                // Math.abs allows negative sizes, so the clip rectangle keeps a positive extent.
                canvas.clipRect(screenX, screenY,
                        screenX + Math.abs(width),
                        screenY + Math.abs(height));
            } else if (mClipMode == CLIP_LOCAL) {
                canvas.clipRect(screenX + mClip.left,
                        screenY + mClip.top,
                        screenX + mClip.right,
                        screenY + mClip.bottom);
            } else {
                canvas.clipRect(mClip.left, mClip.top, mClip.right, mClip.bottom);
            }
        }

        // Draw background color.
        float drawX = screenX + mPadding.left, drawY = screenY + mPadding.top;
        if (mBackgroundPaint != null) {
            // The background covers the full size, padding included.
            canvas.drawRect(screenX, screenY, screenX + width, screenY + height,
                    mBackgroundPaint);
        }

        // Draw content.
        if (mPaint.getAlpha() != 0) {
            onDraw(canvas, drawX, drawY);
        }

        // Draw children.
        if (mChildren != null && mChildren.size() != 0) {
            if (mChildOrderingConsidered) {
                // Children receive this component's pivot position, not its top-left corner, which
                // matches how getOriginX sums the mX values.
                drawChildrenSorted(canvas, mX + parentX, mY + parentY);
            } else {
                drawChildren(canvas, mX + parentX, mY + parentY);
            }
        }

        // Restore canvas to old state if clipping is used.
        if (usingClip) {
            canvas.restore();
        }
    }

    /**
     * Draws all children of this component. The children is drawn relative to
     * their parent, so parentX and parentY is the x and y position of this
     * component in screen coordinates (not counting the position of the parent
     * component).
     * <p>
     * This method is called after {@link #onDraw(Canvas, float, float)}, and
     * children are drawn in the same order they were added to the ArrayList.
     *
     * @param canvas Canvas to be used for drawing.
     * @param parentX X position of this component in screen coordinates.
     * @param parentY Y position of this component in screen coordinates.
     */
    protected void drawChildren(final Canvas canvas, final float parentX, final float parentY) {
        ArrayList<Component> children = mChildren;
        int nbrChildren = children.size();
        for (int indexChildren = 0; indexChildren < nbrChildren; indexChildren++) {
            children.get(indexChildren).draw(canvas, parentX, parentY);
        }
    }

    /**
     * Draws all children of this component. The children is drawn relative to
     * their parent, so parentX and parentY is the x and y position of this
     * component in screen coordinates (not counting the position of the parent
     * component). This is done in the order set by the children by their own
     * method {@link #setOrder(float)}.
     * <p>
     * This method is called after {@link #onDraw(Canvas, float, float)}.
     *
     * @param canvas Canvas to be used for drawing.
     * @param parentX X position of this component in screen coordinates.
     * @param parentY Y position of this component in screen coordinates.
     */
    protected void drawChildrenSorted(final Canvas canvas, final float parentX,
            final float parentY) {
        sortChildren();
        int nbrChildren = mChildren.size();
        final Component[] sorted = mSorted;
        for (int indexChildren = 0; indexChildren < nbrChildren; indexChildren++) {
            sorted[indexChildren].draw(canvas, parentX, parentY);
        }
        Arrays.fill(mSorted, null);
    }

    /**
     * Sort the children of this component in the {@link #mSorted} array so that
     * they can be iterated in order of the index set by the children
     * themselves. The children is sorted on an ordering of the
     * {@link Component#mOrder}
     */
    protected void sortChildren() {
        int nbrChildren = mChildren.size();

        // The array is reused between calls and only grows, so it can be longer than the child
        // count. Every loop over it must stop at mChildren.size(), not at mSorted.length.
        if (mSorted == null || mSorted.length < nbrChildren) {
            mSorted = new Component[nbrChildren];
        }

        // Copy the reference to the components.
        mSorted = mChildren.toArray(mSorted);

        // Sort the children so that they are drawn in correct order.
        final Component[] sorted = mSorted;
        // First element does not have to be sorted, since it is sorted against
        // nothing.
        for (int indexSorted = 1; indexSorted < nbrChildren; indexSorted++) {
            Component c = sorted[indexSorted];
            float cOrder = c.mOrder;
            // Written as "not less than" rather than ">=" so only a strictly smaller order moves
            // an element; equal orders keep their list order, so ties draw in insertion order.
            // Example: orders [0, 1, 1] stay as they are.
            if (!(cOrder < sorted[indexSorted - 1].mOrder)) {
                continue;
            }
            // This is an insertion sort. Ordinary draws call it every frame on a list that is
            // already almost sorted, so most elements hit the continue above and no array is
            // allocated.
            sorted[indexSorted] = sorted[indexSorted - 1];

            int indexBacktrack = indexSorted - 2;
            while (indexBacktrack >= 0) {
                if (cOrder >= sorted[indexBacktrack].mOrder) {
                    break;
                }
                sorted[indexBacktrack + 1] = sorted[indexBacktrack];
                indexBacktrack--;
            }
            sorted[indexBacktrack + 1] = c;
        }
    }

    /**
     * Called when a touch event has occurred. Override this method to read data
     * from the touch event.
     * <p>
     * This method defaults to not consuming the event. Touch events will still
     * be dispatched to the rest of the Component hierarchy.
     *
     * @param event The event.
     * @return True if the event has been consumed. False if not.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Called whenever this Component is added to another Component through e.g.
     * {@link #addChild(Component)}.
     * <p>
     * The default implementation does nothing. Subclasses may override this
     * method.
     *
     * @param parent The Component this is added to.
     * @see #onRemovedFrom(Component)
     */
    public void onAddedTo(Component parent) {
        // Do nothing.
    }

    /**
     * Called whenever this Component is removed from another Component through
     * e.g. {@link #removeChildAt(int)}.
     * <p>
     * The default implementation does nothing. Subclasses may override this
     * method.
     *
     * @param parent The Component this is removed from.
     * @see #onAddedTo(Component)
     */
    public void onRemovedFrom(Component parent) {
        // Do nothing.
    }

    /**
     * Called whenever the width of this Component is requested for layout
     * related usage.
     * <p>
     * The default implementation returns mWidth + padding. Subclasses may
     * override this method.
     *
     * @return The width of this component.
     * @see #onDraw(Canvas, float, float)
     * @see #getHeight()
     */
    public float getWidth() {
        // Padding counts toward the size, so positions and layout use the padded box.
        return mWidth + mPadding.left + mPadding.right;
    }

    /**
     * Called whenever the height of this Component is requested for layout
     * related usage.
     * <p>
     * The default implementation returns mHeight + padding. Subclasses may
     * override this method.
     *
     * @return The height of this component.
     * @see #onDraw(Canvas, float, float)
     * @see #getWidth()
     */
    public float getHeight() {
        return mHeight + mPadding.top + mPadding.bottom;
    }

    /**
     * Called whenever the Component needs to be rendered. It is not called if
     * the alpha of the paint of this Component is zero.
     * <p>
     * All drawing should be done in the given component size (clipping is *not*
     * done automatically) and in the coordinates given with the parameters x
     * and Y. The x and y values are calculated for the position of the
     * component, taking into account the position, the pivot point, size,
     * padding and parent position.
     * <p>
     * The default implementation of onDraw() does nothing. Subclasses override
     * this method and implement the drawing.
     *
     * @param canvas The canvas to be drawn upon. Not null.
     * @param x The x position to draw the component at.
     * @param y The y position to draw the component at.
     * @see #draw(Canvas, float, float)
     */
    public void onDraw(final Canvas canvas, final float x, final float y) {
        // Default: do nothing.
    }

    /**
     * Creates a bitmap of this component. The bitmap is the size that can
     * contain this image, without extra margins.
     *
     * @return A new bitmap that contains a drawn image of this component.
     * @see #createBitmap(Bitmap)
     */
    public Bitmap createBitmap() {
        return createBitmap(null);
    }

    /**
     * Creates a bitmap of this component. The bitmap is the size that can
     * contain this image, without extra margins. If the given bitmap is not
     * null, it is erased (which means it will be transparent afterwards) and
     * reused.
     *
     * @param bitmap The bitmap to reuse in this method. Set to null to create a
     *            new bitmap.
     * @return A bitmap drawn with the component on it. This is the given bitmap
     *         if it was not null.
     * @see #createBitmap()
     */
    public Bitmap createBitmap(Bitmap bitmap) {
        boolean wasVisible = isVisible();
        // Visibility is forced on temporarily, because draw returns early for invisible
        // components. It is restored afterwards.
        if (!wasVisible) {
            setVisible(true);
        }

        // Math.ceil rounds fractional sizes up so no edge pixel is cut off. Math.abs handles
        // negative sizes. A zero size makes Bitmap.createBitmap throw.
        int width = (int) Math.abs(Math.ceil(getWidth()));
        int height = (int) Math.abs(Math.ceil(getHeight()));
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        Canvas canvas = new Canvas(bitmap);
        // Passing the negative left and top edges shifts the drawing so that this component's
        // top-left lands at 0,0 of the bitmap.
        draw(canvas, -getX(LEFT), -getY(TOP));

        if (!wasVisible) {
            setVisible(false);
        }
        return bitmap;
    }

    /**
     * Queries if the layout has been mirrored since creation or since the last
     * call of {@link #mirrorLayout()}.
     *
     * @return True if the layout is currently mirrored. False if not.
     */
    public boolean isMirrored() {
        return mMirrored;
    }

    /**
     * A class whose base is not symmetrical need to be modified when mirroring
     * the layout. Components that have their own children with symmetric
     * structure (children laid out above the other) shall just call this
     * method. This updates the {@link #isMirrored()} flag of this component.
     * Each child component's padding, pivot point and x position will be
     * changed, and {@link #mirrorLayout()} is then called on the child.
     * <p>
     * Note that this method does not change anything for the size of the child.
     * <p>
     * Calling this method twice will result in the layout not being mirrored
     * anymore.
     */
    public void mirrorLayout() {
        if (isPreventingLayoutMirroring()) {
            return;
        }

        // The flag toggles, so calling mirrorLayout twice restores the layout. Children are
        // mirrored recursively below.
        mMirrored = !mMirrored;
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int indexChildren = 0; indexChildren < nbrChildren; indexChildren++) {
            Component child = mChildren.get(indexChildren);

            if (child.isPreventingLayoutMirroring()) {
                continue;
            }

            // Mirror x position.
            child.setPosition(getInnerWidth() + (getInnerX(LEFT) - child.mX) - getInnerX(RIGHT),
                    child.mY);

            // Mirror pivot point.
            child.setPivotPoint(RIGHT - child.mPivotX, child.mPivotY);

            // Mirror padding.
            RectF childPadding = child.mPadding;
            child.setPadding(childPadding.right, childPadding.top, childPadding.left,
                    childPadding.bottom);

            // Call mirrorLayout on the child so that the child knows it should
            // modify it's own children.
            child.mirrorLayout();
        }
    }

    /**
     * Sets if the layout should be prevented from mirroring when
     * {@link #mirrorLayout()} is called. If set to true,
     * {@link #mirrorLayout()} will do nothing for this Component and its
     * children, and a parent's {@link #mirrorLayout()} will skip this
     * Component.
     * <p>
     * If the relation between certain parent and its children is symmetric, the
     * layout should be set to be prevented from being mirrored. Setting this
     * flag also has the benefit that no recursive calls to
     * {@link #mirrorLayout()} will be done for sub-Components of that specific
     * component.
     *
     * @param preventLayoutMirroring True if this Component should not be
     *            mirrored when {@link #mirrorLayout()} is called. False if it
     *            should be mirrored.
     */
    public void setPreventLayoutMirroring(boolean preventLayoutMirroring) {
        mPreventLayoutMirroring = preventLayoutMirroring;
    }

    /**
     * Should the layout of this component prevent mirroring when
     * {@link #mirrorLayout()} is called. If this returns true,
     * {@link #mirrorLayout()} will do nothing for this Component and its
     * children. The default is false.
     *
     * @return True if {@link #mirrorLayout()} shall do nothing for this
     *         Component. False if the layout should be mirrored.
     * @see #setPreventLayoutMirroring(boolean)
     */
    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    @Override
    public String toString() {
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        return (mId != null ?
                (mId + " (" + super.toString() + ") ") :
                super.toString()) + " [x=" + mX + ", y=" + mY
                + ", w=" + mWidth + ", h=" + mHeight + ", visible=" + mVisible
                + ", order=" + mOrder + ", children=" + nbrChildren + "]";
    }

    protected static final int CLIP_NONE = 0;
    /**
     * Clip mode. Will clip the content inside the boundaries of the Component.
     * The content clipped includes all children, recursively.
     */
    protected static final int CLIP_AUTO = 1;
    /**
     * Clip mode. Will clip the content inside the given boundaries. The local
     * content clipped includes all children, recursively. The clip boundaries
     * are relative to the Component.
     */
    public static final int CLIP_LOCAL = 2;
    /**
     * Clip mode. Will clip the content inside the given boundaries. The global
     * content clipped includes all children, recursively. The clip boundaries
     * are given in canvas coordinates. If the position of the parent component
     * is moved, the clip boundaries are stationary.
     */
    public static final int CLIP_GLOBAL = 3;
}
