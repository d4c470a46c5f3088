/*
 * Base view that draws live audio. setPlayer attaches an Android Visualizer to an audio session.
 * Each waveform capture is stored in bytes and triggers a redraw, and subclasses render bytes with
 * paint in onDraw. The constructors build paint before calling the subclass init(), and release
 * frees the Visualizer.
 */
package in.slike.player.ui.visualiser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseVisualizer extends View {
    /**
     * Holds the latest waveform capture and is replaced on every callback. It stays null until the
     * first capture, so subclasses must check it before drawing.
     */
    protected byte[] bytes;
    protected Paint paint;

    protected int color = Color.BLUE;
    protected Visualizer visualizer;

    public BaseVisualizer(Context context) {
        super(context);
        init(null);
        // This runs inside the super constructor, before subclass field initializers. A subclass
        // field given an initializer would overwrite what init() set, which is why
        // LineBarVisualizer leaves its fields uninitialized.
        init();
    }



    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        init();
    }

    public BaseVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        init();
    }

    protected abstract void init();

    private void init(AttributeSet attrs) {
        paint = new Paint();

    }

    public Visualizer getVisualizer() {
        return visualizer;
    }

    public void release() {
        if (visualizer != null)
            visualizer.release();
        // Nulling the field means getVisualizer() returns null afterwards and a second release()
        // does nothing.
        visualizer = null;
    }


    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setPlayer(int audioSessionId) {
        visualizer = new Visualizer(audioSessionId);

        // Index 1 of the range is the largest capture size the device allows, which gives the most
        // samples per waveform.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // The capture rate is half the maximum, with both values in millihertz. The two flags
        // request waveform data only, so onFftDataCapture receives nothing.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                BaseVisualizer.this.bytes = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);

        visualizer.setEnabled(true);
    }

}
