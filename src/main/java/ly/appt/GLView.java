/*
 * Connects a Model to a GL surface: initRenderer installs a renderer that passes the latest
 * surface size to model.render on each frame, and once a model is set, touches go to its four
 * handlers.
 */
package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;

/**
 * Draws the model's face engine on every frame and hands touches to the model.
 */
public class GLView extends GLSurfaceView {

    private Model model;

    public GLView(Context context) {
        super(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initRenderer(final Model model) {
        // GLSurfaceView accepts setRenderer only once, so initRenderer must be called only once
        // per view.
        this.model = model;
        setRenderer(new Renderer() {
            // Set in onSurfaceChanged, which GLSurfaceView calls before the first onDrawFrame.
            int width, height;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
                width = w;
                height = h;
                gl.glViewport(0, 0, w, h);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                model.render(getContext(), gl, width, height);
            }
        });
    }

    /**
     * Runs on the UI thread: the model's gesture detectors and handleAction also touch views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (model == null)
            return false;
        // Every event goes to all four handlers in this order, whether or not an earlier handler
        // used it.
        model.handlePanGesture(event);
        model.handleScaleGesture(event);
        model.handleRotationGesture(event);
        model.handleAction(getContext(), event, getWidth(), getHeight());
        return true;
    }
}
