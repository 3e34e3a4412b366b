/*
 * Robolectric tests that start RecentCallsWidgetActivity and check what its RecentCallsWidgetView
 * shows and does. Each test first fills the call log and the contacts through the content
 * resolver, using call and contact, which are served by the PhoneProvider registered in setUp. It
 * then calls start, which finds the view under the content root and runs pending main-looper work.
 * Results are read from the view's button cells: rendered bitmaps are compared with expected,
 * highlight state comes from each button's current bitmap, and dialed numbers come from the next
 * ACTION_CALL intent.
 */
package com.sonyericsson.advancedwidget.recentcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.advancedwidget.framework.ConfigNode;
import com.sonyericsson.uicomponents.Component;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.NinePatchImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import phonestub.PhoneProvider;

/**
 * The widget as RecentCallsWidgetActivity starts it, over the phone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentCallsWidgetTest {
    /**
     * Each call takes the next timestamp, so a later insert is always newer and the grid shows it
     * first.
     */
    private long mNow = 1_000_000_000L;
    private ActivityController<RecentCallsWidgetActivity> mController;
    private RecentCallsWidgetActivity mActivity;
    private RecentCallsWidgetView mView;

    @Before
    public void setUp() {
        PhoneProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        AdvWidget.reset_test(RuntimeEnvironment.getApplication(), true);
    }

    private void call(String number, int type) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, mNow++);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    /**
     * The contact row is keyed by the plain "number" column, the same number string given to call.
     */
    private void contact(String number, String name, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.Photo.PHOTO, photo);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    private void start() {
        mController = Robolectric.buildActivity(RecentCallsWidgetActivity.class).setup();
        mActivity = mController.get();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The widget view is the first child of the first child of the content root.
        mView = (RecentCallsWidgetView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Runs the work posted to the main looper during setup before the test looks at the grid.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Component cell(int index) {
        // First child of a button container; it is a RecentCallsButton only where a call is shown.
        return mView.mButtonContainers.get(index).getChild(0);
    }

    private RecentCallsButton button(int index) {
        return (RecentCallsButton) cell(index);
    }

    private Bitmap defaultPicture() {
        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.default_contact);
    }

    /** The button, drawn with its badge, that the widget should show for this call. */
    private Bitmap expected(String number, int type, String name, Bitmap picture, boolean usingDefault) {
        // Built at the default picture's size, so its createBitmap output can be compared with a
        // shown button's using sameAs.
        RecentCallsInfo info = new RecentCallsInfo(number, type);
        info.setContactName(name);
        info.setContactPicture(picture, usingDefault);
        Bitmap def = defaultPicture();
        return new RecentCallsButton(mActivity, null, info, def.getWidth(), def.getHeight()).createBitmap();
    }

    private String startedCall() {
        // Consumes the next started activity, so each use checks a different intent.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().toString();
    }

    private Bitmap drawView() {
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static byte[] png(int width, int height, int color) {
        // Encodes a solid-color bitmap as PNG bytes, for use as a contact photo.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private boolean highlighted(int index) {
        RecentCallsButton button = button(index);
        // A button counts as highlighted when its current bitmap is not the released one.
        return button.getBitmap() != button.getReleasedBitmap();
    }

    /** The user's first D-pad press takes the window out of touch mode, and focus to the widget. */
    private void leaveTouchMode() {
        mView.getViewRootImpl().touchModeChanged(false);
        idle();
        assertTrue(mView.isFocused());
    }

    private void key(int keyCode) {
        // A down and an up make one press; ENTER acts once per pair, as the D-pad test checks.
        mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void startShowsWidgetAtItsSpanAndSavesItsConfig() {
        start();
        // The widget spans 4 by 1 on a 320 by 470 screen: 320*4/4 gives 320 wide and 470*1/5 gives
        // 94 high.
        assertEquals(320 * 4 / 4, mView.getWidth());
        assertEquals(470 * 1 / 5, mView.getHeight());
        File file = new File(mActivity.getDir("files", 0), "config");
        ConfigNode root = ConfigNode.readDocument(file);
        assertEquals(1, root.getChildCount());
        // Throws unless the stored uuid attribute is a well-formed UUID.
        UUID.fromString(root.getChild(0).getAttribute("uuid"));
    }

    /**
     * Calls are inserted oldest first. Newest first, they are 0701111111 incoming, the null,
     * empty, -1 and 112 numbers, 0702222222, 0701111111 missed, 0705555555 and 0703333333. Only
     * three are shown: the four odd numbers are skipped, the older 0701111111 call repeats a
     * number already shown, and 0705555555's contact has the same name as 0702222222's.
     */
    @Test
    public void gridShowsNewestCallsSkippingUnshowableAndRepeatedOnes() {
        byte[] photo = png(400, 400, 0xff2a9d8f);
        contact("0701111111", "Anna", photo);
        contact("0702222222", "Bertil", null);
        contact("0705555555", "Bertil", null);
        call("0703333333", Calls.MISSED_TYPE);
        call("0705555555", Calls.INCOMING_TYPE);
        call("0701111111", Calls.MISSED_TYPE);
        call("0702222222", Calls.OUTGOING_TYPE);
        call("112", Calls.OUTGOING_TYPE);
        call("-1", Calls.INCOMING_TYPE);
        call("", Calls.INCOMING_TYPE);
        call(null, Calls.INCOMING_TYPE);
        call("0701111111", Calls.INCOMING_TYPE);
        start();

        assertEquals(5, mView.mButtonContainers.size());
        Bitmap def = defaultPicture();
        // The 400 by 400 photo is decoded down to the default picture's size and keeps its color.
        Bitmap scaledPhoto = BitmapUtils.decodeImageStream(
                new ByteArrayInputStream(photo), def.getWidth(), def.getHeight());
        assertEquals(def.getWidth(), scaledPhoto.getWidth());
        assertEquals(def.getHeight(), scaledPhoto.getHeight());
        assertEquals(0xff2a9d8f, scaledPhoto.getPixel(def.getWidth() / 2, def.getHeight() / 2));
        // The newest call for a number decides its badge: incoming here, not the earlier missed
        // call.
        assertTrue(button(0).createBitmap().sameAs(
                expected("0701111111", Calls.INCOMING_TYPE, "Anna", scaledPhoto, false)));
        assertTrue(button(1).createBitmap().sameAs(
                expected("0702222222", Calls.OUTGOING_TYPE, "Bertil", def, true)));
        assertTrue(button(2).createBitmap().sameAs(
                expected("0703333333", Calls.MISSED_TYPE, null, def, true)));
        // The rendered button differs by call type alone.
        assertFalse(button(2).createBitmap().sameAs(
                expected("0703333333", Calls.INCOMING_TYPE, null, def, true)));
        // Cells past the shown calls hold other components; the last one is a nine-patch image.
        assertFalse(cell(3) instanceof RecentCallsButton);
        assertTrue(cell(4) instanceof NinePatchImage);
    }

    /**
     * Seven calls fill the five cells newest first. Button i dials number 6 - i, so 0700000006
     * down to 0700000002 are shown and the two oldest are dropped.
     */
    @Test
    public void gridHoldsAtMostRowsTimesColumnsCalls() {
        for (int i = 0; i < 7; i++) {
            call("070000000" + i, Calls.INCOMING_TYPE);
        }
        start();
        for (int i = 0; i < 5; i++) {
            button(i).onClick(0, 0);
            assertEquals("tel:070000000" + (6 - i), startedCall());
        }
    }

    /**
     * A white pixel along the middle row shows that the empty text was drawn, and no cell holds a
     * button.
     */
    @Test
    public void emptyLogShowsEmptyText() {
        start();
        Bitmap screen = drawView();
        int white = 0;
        for (int x = 0; x < screen.getWidth(); x++) {
            white += screen.getPixel(x, screen.getHeight() / 2) == 0xffffffff ? 1 : 0;
        }
        assertTrue(white > 0);
        assertFalse(cell(0) instanceof RecentCallsButton);
    }

    @Test
    public void touchPressesAndReleaseOnButtonCalls() {
        call("0701234567", Calls.OUTGOING_TYPE);
        start();
        drawView();
        RecentCallsButton button = button(0);
        float x = button.getScreenX() + button.getWidth() / 2;
        float y = button.getScreenY() + button.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The press swaps in the pressed bitmap and starts nothing; the release over the same
        // point restores the released bitmap and dials.
        assertTrue(mView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertSame(button.getPressedBitmap(), button.getBitmap());
        assertNotSame(button.getReleasedBitmap(), button.getPressedBitmap());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        mView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertSame(button.getReleasedBitmap(), button.getBitmap());
        assertEquals("tel:0701234567", startedCall());
    }

    /**
     * 0702 is newest, so it sits in cell 0 and 0701 in cell 1. Left and up from the first cell,
     * and right from the last button, leave the highlight where it is. ENTER dials the highlighted
     * 0701 exactly once.
     */
    @Test
    public void dpadMovesHighlightInsideGridAndEnterCalls() {
        call("0701", Calls.INCOMING_TYPE);
        call("0702", Calls.INCOMING_TYPE);
        start();
        leaveTouchMode();
        assertTrue(highlighted(0));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(highlighted(0));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(highlighted(0));
        assertTrue(highlighted(1));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(highlighted(1));
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("tel:0701", startedCall());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /**
     * While resumed, a new call updates the grid once the looper idles. While paused, a new
     * contact and call change nothing until resume, after which the newest call, 0703, takes cell
     * 0.
     */
    @Test
    public void callLogChangeRefreshesOnlyWhileResumed() {
        call("0701", Calls.INCOMING_TYPE);
        start();
        call("0702", Calls.OUTGOING_TYPE);
        idle();
        button(0).onClick(0, 0);
        assertEquals("tel:0702", startedCall());

        mController.pause();
        contact("0703", "Cecilia", null);
        call("0703", Calls.MISSED_TYPE);
        idle();
        button(0).onClick(0, 0);
        assertEquals("tel:0702", startedCall());

        mController.resume();
        idle();
        button(0).onClick(0, 0);
        assertEquals("tel:0703", startedCall());
    }

    /**
     * Under an Arabic locale the newest call takes the rightmost cell 4 and the next one cell 3,
     * leaving cell 0 empty. The badge bitmap is the incoming icon mirrored left to right: pixel
     * (w-2, 1) of the icon matches pixel (1, 1) of the badge, and the reverse. Leaving touch mode
     * highlights cell 4 first.
     */
    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftFillsRowsFromTheRightWithMirroredBadge() {
        call("0701", Calls.INCOMING_TYPE);
        call("0702", Calls.INCOMING_TYPE);
        start();
        button(4).onClick(0, 0);
        assertEquals("tel:0702", startedCall());
        button(3).onClick(0, 0);
        assertEquals("tel:0701", startedCall());
        assertFalse(cell(0) instanceof RecentCallsButton);

        Image badge = (Image) button(4).getChild(1);
        assertTrue(badge.getX(0) < button(4).getX(0) - button(4).getX());
        Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.call_incoming);
        int w = icon.getWidth();
        assertEquals(icon.getPixel(w - 2, 1), badge.getBitmap().getPixel(1, 1));
        assertEquals(icon.getPixel(1, 1), badge.getBitmap().getPixel(w - 2, 1));

        leaveTouchMode();
        assertTrue(highlighted(4));
    }

    /**
     * Bytes that are not an image keep the contact's name but fall back to the default picture,
     * marked as the default.
     */
    @Test
    public void unreadablePhotoFallsBackToDefaultPicture() {
        contact("0701", "Anna", new byte[] { 1, 2, 3 });
        call("0701", Calls.INCOMING_TYPE);
        start();
        assertTrue(button(0).createBitmap().sameAs(
                expected("0701", Calls.INCOMING_TYPE, "Anna", defaultPicture(), true)));
    }
}
