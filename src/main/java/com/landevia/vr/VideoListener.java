package com.landevia.vr;

/**
 * Reports video list updates.
 * 
 * All updates have a valid position parameter, if a valid index can be computed
 * for the current sorting order.
 */
public interface VideoListener {
    /**
     * Notifies the application that a video was inserted.
     * 
     * @param index
     *            the position index where the video was inserted.
     * @param video
     *            the video at that index.
     */
    void onInserted(int index, VideoEntry video);

    /**
     * Notifies the application that a video changed.
     * 
     * @param index
     *            the position index where the video was changed.
     * @param video
     *            the video at that index.
     */
    void onChanged(int index, VideoEntry video);

    /**
     * Notifies the application that a video moved.
     * 
     * @param index
     *            the position index of the video.
     * @param video
     *            the video at that index.
     */
    void onMoved(int index, VideoEntry video);

    /**
     * Notifies the application that a video was removed.
     * 
     * @param index
     *            the index where the video was removed.
     * @param video
     *            removed video.
     */
    void onRemoved(int index, VideoEntry video);
}
