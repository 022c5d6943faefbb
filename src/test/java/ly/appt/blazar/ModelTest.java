/*
 * Drives the editor's Model, opened on a Wolf effect, against a GL2JNILib subclass that records
 * touch and video calls as text and is set by reflection into the engine's gl2jniLib field. The
 * tests then check the unit coordinates of touches, the encoder size, timing and arguments of a
 * video export, and the capture region and file of a snapshot.
 */
package ly.appt.blazar;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.apptly.glJni.GL2JNILib;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.newphoto.NewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.monsterfy.effects.Wolf;

import static com.valdenor.apps.newphoto.EditorHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelTest {

    /**
     * Export time stamp: year, month, day, an underscore, then hour, minute and second, all in
     * digits.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d";
    private NewPhotoActivity a;
    private Model m;
    /**
     * One ffmpegPipe call adds two entries: sizes and timing first, then the command text.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        initStorage();
        a = openWith(new Wolf());
        m = a.editFragment.getModel();
        ReflectionHelpers.setField(m.getEngine(), "gl2jniLib", new GL2JNILib() {
            public void handleActionDown(float x, float y) { calls.add("down " + x + " " + y); }
            public void handleActionMove(float x, float y) { calls.add("move " + x + " " + y); }
            public void handleActionUp(float x, float y) { calls.add("up " + x + " " + y); }
            public void ffmpegPipe(String command, int w, int h, int action, int length, int delay, int fps) {
                calls.add(w + "x" + h + " " + action + " " + length + " " + delay + " " + fps);
                calls.add(command);
            }
        });
    }

    @Test
    public void touchesReachTheEngineAsUnitCoordinatesWithYUp() {
        // x is divided by the 1080 width and y is flipped against the 1200 height: 540/1080 = 0.5
        // and 1 - 300/1200 = 0.75, so (1080, 0) becomes 1.0 1.0 and (0, 1200) becomes 0.0 0.0.
        m.handleAction(a, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 300, 0), 1080, 1200);
        m.handleAction(a, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1080, 0, 0), 1080, 1200);
        m.handleAction(a, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1200, 0), 1080, 1200);
        assertEquals(Arrays.asList("down 0.5 0.75", "move 1.0 1.0", "up 0.0 0.0"), calls);
    }

    @Test
    public void videoExportIsNamedByTimeAndSizedForTheEncoder() {
        m.currentVideoAction = 34;
        m.exportVideo(1080, 1349);
        assertTrue(m.currentVideoName.matches(DATE + "\\.mp4"));
        // The 1080x1349 view reaches the encoder as 512x638: the width is set to 512 and the
        // height is even and just under 1349 * 512 / 1080 = 639.5.
        assertEquals("512x638 34 6000 0 20", calls.get(0));
        // Arguments arrive one per line, so each option's value is the element after it and the
        // output path is the last element.
        List<String> args = Arrays.asList(calls.get(1).split("\n"));
        assertEquals("512x638", args.get(args.indexOf("-s") + 1));
        assertEquals("20", args.get(args.indexOf("-r") + 1));
        assertEquals("0.0", args.get(args.indexOf("-itsoffset") + 1));
        assertEquals(AppStorage.getBlazarDir() + "videosound/wolf_growla22050m.mp4", args.get(args.indexOf("-i") + 1));
        assertEquals(AppStorage.getAppDir() + "/" + m.currentVideoName, args.get(args.size() - 1));
    }

    @Test
    public void snapshotIsCentredAndNamedByTime() {
        final int[] read = new int[4];
        // The proxy handles every GL10 method the same way: it keeps the first four arguments of
        // the latest call as Integers, and the test reads the capture region back from them.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                for (int i = 0; i < 4; i++) read[i] = (Integer) args[i];
                return null;
            }
        });
        String jpeg = m.exportSnapshot(gl, 100, 140);
        assertTrue(m.currentJpegName.matches(DATE + "\\.jpg"));
        assertEquals(AppStorage.getAppDir() + "/" + m.currentJpegName, jpeg);
        // 20 is half of 140 - 100, the x offset that centres the capture.
        assertEquals("[20, 0, 100, 140]", Arrays.toString(read));
        assertEquals(140, BitmapFactory.decodeFile(jpeg).getHeight());
    }
}
