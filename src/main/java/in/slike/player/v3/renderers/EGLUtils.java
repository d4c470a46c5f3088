/*
 * Blanks a Surface to opaque black through a short-lived EGL context with GLES 2, and paints a
 * bitmap onto a SurfaceView through its holder's canvas. The bitmap is either given directly or
 * fetched by URL with the Volley ImageLoader, whose response callback passes it on to the bitmap
 * overload and whose error callback clears the surface. The bitmap overload always clears through
 * EGL first, then locks the canvas and draws. A missing bitmap or URL falls back to clearing, and
 * a null view makes every path do nothing. No state is kept between calls: each clear creates and
 * tears down its own display, context and window surface.
 */
package in.slike.player.v3.renderers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.v3core.utils.Volley;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLUtils {

    /**
     * Builds a display, config, context and window surface in sequence, clears once, swaps, and
     * releases everything in reverse order. Any exception along the way is swallowed, so a failed
     * clear leaves the surface as it was and the caller sees nothing.
     */
    public static void clearSurface(Surface surface) {
        try {
            // Defined locally because the EGL10 interface has no constants for the ES 2 renderable
            // bit or the context client version attribute.
            final int EGL_OPENGL_ES2_BIT = 4;
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

            final EGL10 egl = (EGL10) EGLContext.getEGL();
            final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            egl.eglInitialize(display, null);

            // Asks for an RGBA 8888 config that GLES 2 can render to; the list is a key-value
            // sequence closed by EGL_NONE.
            int[] configAttribs = new int[]{
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE, 0,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Room for a single config is given, so only the first match is kept and used below.
            egl.eglChooseConfig(display, configAttribs, configs, configs.length, numConfigs);
            EGLConfig config = configs[0];

            int[] contextAttribs = new int[]{
                    EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            // The client version attribute of 2 matches the ES 2 renderable type requested in the
            // config, so the GLES20 calls below have a context they can run in.
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);

            int[] surfaceAttribs = new int[]{
                    EGL10.EGL_NONE
            };

            EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, surfaceAttribs);
            // Binding the context to this surface is what makes the following GLES20 clear and
            // swap act on the caller's Surface.
            egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

            // draw
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // display
            egl.eglSwapBuffers(display, eglSurface);

            // clean
            egl.eglDestroySurface(display, eglSurface);
            // The context is unbound before it is destroyed, then the display is terminated, so no
            // EGL object outlives this call.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        } catch (Exception e) {
            // clearing is best effort
        }
    }

    /**
     * Fills with black first and then draws the bitmap unscaled at the top-left. A 100x50 bitmap
     * on a 200x200 canvas leaves everything outside that corner black.
     */
    private static void draw(Canvas canvas, Bitmap bitmap) {
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * The image loader delivers results through a listener, so this returns before anything is
     * painted. If the image is not yet cached, Volley first calls onResponse immediately with a
     * null bitmap, which makes the bitmap overload clear the surface; a later call then paints the
     * real image.
     */
    public static void repaint(String thumbVal, SurfaceView surface) {
        if (thumbVal != null && surface != null) {
            Volley.get().getImageLoader().get(thumbVal, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    EGLUtils.repaint(imageContainer.getBitmap(), surface);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    EGLUtils.clearSurface(surface.getHolder().getSurface());
                }

            });
        } else {
            // With no URL the surface is just blanked; with no view nothing happens.
            if (surface != null)
                clearSurface(surface.getHolder().getSurface());
        }
    }

    /**
     * Locking on the holder serialises repaints that target the same view, so a clear and a canvas
     * draw from two calls cannot interleave.
     */
    public static void repaint(Bitmap bitmap, SurfaceView surface) {
        if (bitmap != null && surface != null) {
            synchronized (surface.getHolder()) {
                // The EGL clear runs to completion, destroying its window surface, before the
                // canvas is locked on the same Surface.
                clearSurface(surface.getHolder().getSurface());
                Canvas canvas = surface.getHolder().lockCanvas();
                // lockCanvas gives null when the surface is not ready, in which case only the EGL
                // clear has taken effect.
                if (canvas != null) {
                    draw(canvas, bitmap);
                    surface.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        } else {
            if (surface != null)
                clearSurface(surface.getHolder().getSurface());
        }
    }
}
