package com.lanrotro.appfront.graphics;

import com.lanrotro.appfront.Drawable2;
import com.lanrotro.appfront.layer.displaylist.DisplayEntry;

/**
 * A GL texture holding the pixels of one TextureSource. It is uploaded when first activated and
 * deleted when its uploader expires it. As a Drawable2 it is a plain 2D texture: not external, its
 * texture id is the GL texture name, and it has no sample transform.
 */
public class GlTexture extends DisplayEntry implements Drawable2 {

    private final AndroidTextureUploader uploader;

    private final TextureSource source;

    private int texture;

    public GlTexture(AndroidTextureUploader uploader, TextureSource source) {
        super(uploader);
        this.uploader = uploader;
        this.source = source;
    }

    /**
     * Marks the texture as used in the given generation; the first call uploads it.
     */
    public void setGeneration(int generation) {
        activate(generation);
    }

    @Override
    protected boolean onActivate(int currentActivation) {
        texture = uploader.upload(source);
        return true;
    }

    @Override
    protected void onDeactivate() {
        uploader.deleteTexture(texture);
        texture = 0;
    }

    @Override
    public long getKey() {
        return texture;
    }

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public int getTextureId() {
        return texture;
    }

    @Override
    public float[] getTransform() {
        return null;
    }
}
