/*
 * Checks a small UI component toolkit under Robolectric with native graphics. Each test builds its
 * own tree of containers, rectangles, images, labels and buttons, and places children with pivot
 * fractions against a parent's outer or inner bounds. It then renders the tree with createBitmap
 * and asserts exact pixel colours. Touch is driven by feeding synthetic MotionEvents into
 * dispatchTouchEvent and watching the pressed bitmap and a click counter. The helpers build solid
 * bitmaps, single-pointer events and a 100x100 root, and tests share no state.
 */
package com.sonyericsson.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sonyericsson.advancedwidget.recentcalls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Component trees laid out, drawn and touched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentTest {
    /**
     * These are fully opaque ARGB values, so getPixel results match them exactly; a pixel of 0 in
     * the assertions is fully transparent.
     */
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;
    private static final int GREEN = 0xff00ff00;

    /**
     * Counts onClick calls, so a test can check that a down and up pair gave exactly one click.
     */
    private static class Clicker extends ImageButton {
        int clicks;

        Clicker(Bitmap released, Bitmap pressed) {
            super(released, pressed);
        }

        @Override
        public void onClick(float x, float y) {
            clicks++;
        }
    }

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps full alpha, so eraseColor leaves every pixel equal to the given colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static boolean touch(Component component, int action, float x, float y) {
        // Down time and event time are the same instant; the return value tells whether the tree
        // consumed the event.
        long t = SystemClock.uptimeMillis();
        return component.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A 100x100 container whose top-left corner is drawn at 0,0, holding the given child. */
    private static Container root(Component child) {
        Container root = new Container(100, 100);
        // With this root, a default-placed 10x10 child covers touch x and y from 45 to 55, which
        // the button test relies on.
        root.setPosition(50, 50);
        root.addChild(child);
        return root;
    }

    @Test
    public void treeLaysOutDrawsAndDispatchesTouch() {
        Container root = new Container(100, 60);
        Rectangle rect = new Rectangle(20, 10);
        rect.setOpaqueColor(RED);
        root.addChild(rect);
        // Fractions of 0 pin the rectangle's top-left to the root's top-left, so pixels 0..19 by
        // 0..9 are red and 20,10 stays transparent.
        rect.layoutInside(root, 0, 0, 0, 0);
        Clicker button = new Clicker(solid(10, 10, BLUE), solid(10, 10, GREEN));
        root.addChild(button);
        // Fractions of 1 put the 10x10 button in the bottom-right corner, pixels 90..99 by 50..59,
        // so 95,55 is inside it.
        button.layoutInside(root, 1, 1, 1, 1);

        Bitmap bitmap = root.createBitmap();
        assertEquals(100, bitmap.getWidth());
        assertEquals(RED, bitmap.getPixel(0, 0));
        assertEquals(RED, bitmap.getPixel(19, 9));
        assertEquals(0, bitmap.getPixel(20, 10));
        assertEquals(BLUE, bitmap.getPixel(95, 55));

        // A down on an empty spot is not consumed. A down on the button is consumed and shows the
        // pressed bitmap until the up, which gives one click and restores the released bitmap.
        assertFalse(touch(root, MotionEvent.ACTION_DOWN, 50, 30));
        assertTrue(touch(root, MotionEvent.ACTION_DOWN, 95, 55));
        assertEquals(GREEN, root.createBitmap().getPixel(95, 55));
        touch(root, MotionEvent.ACTION_UP, 95, 55);
        assertEquals(1, button.clicks);
        assertEquals(BLUE, root.createBitmap().getPixel(95, 55));
    }

    @Test
    public void layoutPlacesPivotPointsAgainstOuterOrInnerBounds() {
        Container root = new Container(100, 80);
        root.setMargin(10, 4, 10, 4);
        Container child = new Container(20, 10);
        root.addChild(child);

        // Positions are measured from the root's centre. The child's left edge (fraction 0) goes
        // to the root's right edge at x 50, and its top goes to the root's top at y -40.
        child.layout(root, 1, 0, 0, 0);
        assertEquals(50, child.getX(0), 0);
        assertEquals(-40, child.getY(0), 0);
        // Inner bounds drop the margin, so the right edge is 50 - 10 = 40 and the bottom is 40 - 4
        // = 36.
        child.layoutInside(root, 1, 1, 1, 1);
        assertEquals(40, child.getX(1), 0);
        assertEquals(36, child.getY(1), 0);
        // UNCHANGED keeps x from the last layout, so the centre is 40 - 20/2 = 30, while y centres
        // at 0.
        child.layout(root, Component.UNCHANGED, 0.5f, 0.5f, 0.5f);
        assertEquals(30, child.getX(), 0);
        assertEquals(0, child.getY(), 0);
        child.move(2, 3);
        assertEquals(32, child.getX(), 0);
        assertEquals(3, child.getY(), 0);

        Container branch = new Container(10, 10);
        root.addChild(branch);
        branch.move(-30, 20);
        Container nested = new Container(4, 4);
        branch.addChild(nested);
        // Laying out against a component under another parent converts through the tree: the
        // branch offset plus the nested offset lands on the child's position.
        nested.layout(child);
        assertEquals(child.getX(), branch.getX() + nested.getX(), 0);
        assertEquals(child.getY(), branch.getY() + nested.getY(), 0);

        try {
            // A component with no parent cannot be laid out and throws IllegalStateException.
            new Container(5, 5).layout(root);
            assertTrue(false);
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void sizesFollowTargetParentOrChildren() {
        Container parent = new Container(60, 40);
        parent.setMargin(2);
        Container child = new Container();
        parent.addChild(child);
        // Takes the parent's width of 60 but, with false, not its margin of 2; passing true below
        // copies the margin too.
        child.setSizeToParent(false);
        assertEquals(60, child.getWidth(), 0);
        assertEquals(0, child.getMargin().left, 0);
        child.setSizeTo(parent, true);
        assertEquals(2, child.getMargin().left, 0);

        Container group = new Container();
        Container a = new Container(10, 10);
        Container b = new Container(10, 10);
        group.addChild(a);
        group.addChild(b);
        b.move(30, 5);
        // b's offset of 30,5 plus its 10x10 size make the union of both children 40 wide and 15
        // tall.
        group.setSizeToChildren();
        assertEquals(40, group.getWidth(), 0);
        assertEquals(15, group.getHeight(), 0);
    }

    @Test
    public void layoutChildrenMovesTheirBoundsToThePivot() {
        Container parent = new Container(100, 100);
        Container a = new Container(20, 20);
        Container b = new Container(10, 10);
        parent.addChild(a);
        parent.addChild(b);
        a.layoutInside(parent, 0, 0, 0, 0);
        b.layoutInside(parent, 0, 0, 0, 0);
        b.move(25, 0);

        // The children's bounds are x -50..-15 and y -50..-30, 35 by 20. The two-fraction form
        // centres them on the pivot at 0,0, and the four-argument form pins their top-left to the
        // parent's top-left.
        parent.layoutChildren(0.5f, 0.5f);
        assertEquals(new RectF(-17.5f, -10, 17.5f, 10), parent.measureChildrenBounds());
        parent.layoutChildren(0, 0, 0, 0);
        assertEquals(new RectF(-50, -50, -15, -30), parent.measureChildrenBounds());

        // Moving the pivot to the top-left puts the parent's centre at 50,50, which is where the
        // centred bounds now land.
        parent.setPivotPoint(0, 0);
        parent.layoutChildren(0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(new RectF(32.5f, 40, 67.5f, 60), parent.measureChildrenBounds());
    }

    @Test
    public void removedChildrenLoseTheirParent() {
        Container parent = new Container();
        Container a = new Container("a");
        Container b = new Container("b");
        parent.addChild(a);
        parent.addChild(b);
        // Removal by reference or by name returns the child and clears its parent.
        assertSame(a, parent.removeChild(a));
        assertSame(b, parent.removeChild("b"));
        assertEquals(null, a.getParent());
        assertEquals(null, b.getParent());
        assertEquals(0, parent.getNbrChildren());
    }

    @Test
    public void ninePatchAddsItsPaddingAroundTheContentAndStretches() {
        NinePatchImage frame = new NinePatchImage(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.frame);
        // Nine-patch padding of 3 on each side makes the outer size the content size plus 6.
        assertEquals(new Rect(3, 3, 3, 3), frame.getNinePatchPadding());
        frame.setContentSize(40, 20);
        assertEquals(46, frame.getWidth(), 0);
        assertEquals(26, frame.getHeight(), 0);
        assertEquals(40, frame.getInnerWidth(), 0);
        assertEquals(20, frame.getInnerHeight(), 0);

        Bitmap bitmap = frame.createBitmap();
        // The same opaque colour at the corner, the far corner and the centre shows the frame
        // stretched over the whole area.
        int color = bitmap.getPixel(0, 0);
        assertEquals(0xff, color >>> 24);
        assertEquals(color, bitmap.getPixel(45, 25));
        assertEquals(color, bitmap.getPixel(23, 13));

        try {
            // A plain bitmap carries no nine-patch data, so the constructor rejects it.
            new NinePatchImage(solid(4, 4, RED));
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void imagesDrawScaledAndRotated() {
        Image image = new Image(solid(50, 20, BLUE));
        image.setScaledSize(100, 10);
        assertEquals(100, image.getWidth(), 0);
        assertEquals(10, image.getHeight(), 0);
        Bitmap scaled = image.createBitmap();
        assertEquals(100, scaled.getWidth());
        assertEquals(BLUE, scaled.getPixel(99, 9));

        Bitmap leftHalf = solid(16, 16, 0);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 16; y++) {
                leftHalf.setPixel(x, y, RED);
            }
        }
        Image3d rotated = new Image3d(leftHalf);
        // A 180 degree turn about y mirrors the image left to right, so red shows at x 13 and not
        // at x 2.
        rotated.setRotation(0, 180, 0);
        Bitmap mirrored = rotated.createBitmap();
        assertEquals(0, mirrored.getPixel(2, 8));
        assertEquals(RED, mirrored.getPixel(13, 8));
        rotated.setRotationEnabled(false);
        // With rotation disabled, the bitmap matches the source pixel for pixel.
        assertTrue(rotated.createBitmap().sameAs(leftHalf));

        Image padded = new Image(solid(10, 10, BLUE));
        padded.setPadding(5);
        padded.setScaling(2);
        // Padding stays 5 while scaling doubles the image to 20, so blue covers 5..24 and 2,2 is
        // transparent.
        Bitmap paddedBitmap = padded.createBitmap();
        assertEquals(0, paddedBitmap.getPixel(2, 2));
        assertEquals(BLUE, paddedBitmap.getPixel(5, 5));
        assertEquals(BLUE, paddedBitmap.getPixel(24, 24));
    }

    @Test
    public void labelIsSizedToItsTextAndDrawsIt() {
        Label label = new Label("Hello");
        // The width comes from the label's own paint measuring its text.
        assertEquals(label.getPaint().measureText("Hello"), label.getWidth(), 0.01f);
        label.setTextColor(RED);
        Bitmap bitmap = label.createBitmap();
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                red += bitmap.getPixel(x, y) == RED ? 1 : 0;
            }
        }
        assertTrue(red > 0);
        // Null text is kept as the empty string, which has zero width.
        label.setText(null);
        assertEquals("", label.getText());
        assertEquals(0, label.getWidth(), 0);
    }

    @Test
    public void labelBoundsFollowWidthScalingAndShadow() {
        Label label = new Label("Hello");
        float width = label.getWidth();
        label.setTextWidthScaling(2);
        // Width scaling goes through the paint, so the paint's measurement still equals the label
        // width, and that width exceeds 1.5 times the unscaled one.
        assertEquals(label.getPaint().measureText("Hello"), label.getWidth(), 0.01f);
        assertTrue(label.getWidth() > width * 1.5f);
        label.setTextWidthScaling(1);
        // A shadow with first argument 4 and zero offsets widens the label by exactly 4.
        label.setTextShadow(4, 0, 0, RED);
        assertEquals(width + 4, label.getWidth(), 0.01f);
    }

    @Test
    public void buttonPressFollowsSlopAndTouchPadding() {
        Bitmap released = solid(10, 10, BLUE);
        Bitmap pressed = solid(10, 10, GREEN);
        Clicker button = new Clicker(released, pressed);
        Container root = root(button);
        root.createBitmap();

        touch(root, MotionEvent.ACTION_DOWN, 50, 50);
        assertSame(pressed, button.getBitmap());
        // Moving 20 pixels off the 45..55 button shows the released bitmap. Moving back inside
        // presses it again, and the up then clicks.
        touch(root, MotionEvent.ACTION_MOVE, 70, 50);
        assertSame(released, button.getBitmap());
        touch(root, MotionEvent.ACTION_MOVE, 52, 50);
        assertTrue(button.isPressed());
        touch(root, MotionEvent.ACTION_UP, 52, 50);
        assertEquals(1, button.clicks);
        assertFalse(button.isPressed());

        // Once a move exceeds the slop of 3, here by 4 pixels, the press stays cancelled for the
        // rest of the gesture even inside the button, so no click follows.
        button.setTouchSlop(3);
        touch(root, MotionEvent.ACTION_DOWN, 50, 50);
        touch(root, MotionEvent.ACTION_MOVE, 54, 50);
        assertFalse(button.isPressed());
        touch(root, MotionEvent.ACTION_MOVE, 50, 50);
        assertFalse(button.isPressed());
        touch(root, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, button.clicks);

        // x 60 lies outside the 45..55 button, and a touch padding of 10 widens the hit area to
        // 35..65.
        assertFalse(touch(root, MotionEvent.ACTION_DOWN, 60, 50));
        button.setTouchPadding(10);
        assertTrue(touch(root, MotionEvent.ACTION_DOWN, 60, 50));
        touch(root, MotionEvent.ACTION_UP, 60, 50);
        assertEquals(2, button.clicks);
    }
}
