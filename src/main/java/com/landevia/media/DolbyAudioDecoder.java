/*
 * Decodes the Dolby audio track with DolbyDecoder. Before each read, it passes the listener's
 * current eye orientation to setRotation.
 */
package com.landevia.media;

import android.media.MediaFormat;

import com.zalsalin.DolbyDecoder;

final class DolbyAudioDecoder extends DolbyDecoder implements AudioSource {

    private MediaPlayer owner;

    DolbyAudioDecoder(MediaPlayer owner, MediaFormat format) {
        super(format);

        this.owner = owner;
    }

    @Override
    public final int read(byte[] dst, int offset, int size) {
        setRotation(this.owner.listener.getEyeOrientation());

        return super.read(dst, offset, size);
    }
}
