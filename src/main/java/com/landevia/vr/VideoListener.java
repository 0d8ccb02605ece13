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
     * @param paramInt
     *            the position index where the video was inserted.
     * @param paramVideoEntry
     *            the video at that index.
     */
    void onInserted(int paramInt, VideoEntry paramVideoEntry);

    /**
     * Notifies the application that a video changed.
     * 
     * @param paramInt
     *            the position index where the video was changed.
     * @param paramVideoEntry
     *            the video at that index.
     */
    void onChanged(int paramInt, VideoEntry paramVideoEntry);

    /**
     * Notifies the application that a video moved.
     * 
     * @param paramInt
     *            the position index of the video.
     * @param paramVideoEntry
     *            the video at that index.
     */
    void onMoved(int paramInt, VideoEntry paramVideoEntry);

    /**
     * Notifies the application that a video was removed.
     * 
     * @param paramInt
     *            the index where the video was removed.
     * @param paramVideoEntry
     *            removed video.
     */
    void onRemoved(int paramInt, VideoEntry paramVideoEntry);
}
