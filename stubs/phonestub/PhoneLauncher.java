package phonestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import com.sonyericsson.advancedwidget.recentcalls.RecentCallsWidgetActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the phone that starts the app: it fills the call log and contacts stand-in
 * ({@link PhoneProvider}) from a data file, launches RecentCallsWidgetActivity under Robolectric,
 * lets the call log fetch finish and writes a PNG of the whole screen.
 * <p>
 * Properties: phone.data, the data file (see stubs/phone.txt for its form); phone.screenshot,
 * the PNG to write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        PhoneProvider.register();
        fill(RuntimeEnvironment.getApplication().getContentResolver(),
                new File(System.getProperty("phone.data")));
        // Here AsyncTasks run inline on the calling thread, not on a background executor as on the
        // phone.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Activity activity = Robolectric.buildActivity(RecentCallsWidgetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("phone.screenshot"));
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Inserts the calls and contacts of a data file. Each line is one of
     * <pre>
     * call NUMBER incoming|outgoing|missed MINUTES_AGO
     * contact NUMBER PHOTO_FILE|- NAME
     * </pre>
     * Blank lines and lines starting with # are skipped; a photo file is relative to the data file.
     */
    static void fill(ContentResolver resolver, File data) throws Exception {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 4);
            ContentValues values = new ContentValues();
            if (f[0].equals("call")) {
                values.put(CallLog.Calls.NUMBER, f[1]);
                values.put(CallLog.Calls.TYPE, 1 + Arrays.asList("incoming", "outgoing", "missed")
                        .indexOf(f[2]));
                values.put(CallLog.Calls.DATE, now - Long.parseLong(f[3]) * 60000);
                resolver.insert(CallLog.Calls.CONTENT_URI, values);
            } else if (f[0].equals("contact")) {
                values.put("number", f[1]);
                if (!f[2].equals("-")) {
                    values.put(ContactsContract.Contacts.Photo.PHOTO,
                            Files.readAllBytes(new File(data.getParentFile(), f[2]).toPath()));
                }
                values.put(ContactsContract.Contacts.DISPLAY_NAME, f[3]);
                resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
            }
        }
    }
}
