/*
 * Bundles the targets a player renders into as one value. It is either a surface object with an ad
 * container and an optional aspect-ratio layout, or a container id with a fragment manager.
 */
package in.slike.player.v3core.ui;

import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import androidx.fragment.app.FragmentManager;

public final class RenderingObjects {
    public Object surfaceObject;
    public FrameLayout adContainer;
    public AspectRatioFrameLayout aspectRatioFrameLayout;

    public int containerID = 0;
    public FragmentManager fragmentManager = null;

    public RenderingObjects(Object surfaceObject, FrameLayout adContainer) {
        this.surfaceObject = surfaceObject;
        this.adContainer = adContainer;
    }

    public RenderingObjects(Object surfaceObject, FrameLayout adContainer, AspectRatioFrameLayout aspectRatioFrameLayout) {
        this.surfaceObject = surfaceObject;
        this.adContainer = adContainer;
        this.aspectRatioFrameLayout = aspectRatioFrameLayout;
    }

    /**
     * The surface and ad fields stay null in this form, while the other constructors leave
     * containerID at 0 and fragmentManager null.
     */
    public RenderingObjects(int containerID, FragmentManager fragmentManager) {
        this.containerID = containerID;
        this.fragmentManager = fragmentManager;
    }
}
