/*
 * Holds one carousel row's video and builds its scene nodes lazily: a thumbnail, a title panel
 * shown only while highlighted, and a cloud icon for undownloaded remote videos or an sdcard icon
 * for local ones. initialize creates the nodes once and adds them to the owner's videoRoot, and
 * moveToSlot creates them or rotates and fades them as the current index changes. The label,
 * thumbnail and highlight methods do nothing until node exists.
 */
package com.landevia.vr;

import android.graphics.Bitmap;

/** Row logic. */
final class VideoItem {

    /**
     * Null until initialize runs, and every method checks it, so rows far from the current one
     * stay unbuilt.
     */
    NodeGroup node;

    final VideoCarousel owner;
    final VideoEntry video;

    private PanelNode thumbnail;
    private PanelNode titleText;
    /**
     * Null for local videos and for remote ones that were already downloaded when initialize ran.
     */
    private Node statusIcon;

    VideoItem(VideoCarousel owner, VideoEntry video) {
        this.owner = owner;
        this.video = video;
    }

    final VideoItem updateLabels() {
        if (node != null) {
            String label = video.getTitle();
            String description = video.getDescription();
            if (description != null) {
                label += "\n" + description;
            }
            titleText.setText(label);

            // The status icon only exists for remote videos not yet downloaded
            if (statusIcon != null) {
                if (video.isDownloaded()) {
                    statusIcon.fadeAlpha(0.0f, System.currentTimeMillis(), 1000);
                } else {
                    statusIcon.fadeAlpha(0.5f, System.currentTimeMillis(), 1000);
                }
            }
        }
        return this;
    }

    final VideoItem initialize(int index) {
        if (node == null) {
            node = new NodeGroup();
            thumbnail = new PanelNode(0.006f);
            titleText = new PanelNode(0.002f);
            node.addNode(thumbnail);
            // The title starts invisible, and setHighlighted fades it in.
            node.addNode(titleText.translateYZ(0, -0.75f, 0.1f).setAlpha(0.0f));
            if (video.isRemote()) {
                if (!video.isDownloaded()) {
                    statusIcon = new PanelNode(owner.cloudMaterial, 0.001f).translateBy(0.7f, 0.55f, 0.1f).setAlpha(0.5f);
                    node.addNode(statusIcon);
                }
            } else {
                node.addNode(new PanelNode(owner.sdcardMaterial, 0.001f).
                        translateBy(0.7f, 0.55f, 0.1f).
                        setAlpha(0.5f));
            }
            node.translateYZ(0, 0, 10.5f);
            // Each slot is 12 degrees (360/30); for example, index 5 with current index 2 gives
            // -(5-2)*12 = -36 degrees.
            float aroundY = -(index - owner.currentIndex) * 360.0f / 30.0f;

            // Prevent flipping to the back side
            aroundY = Math.max(-180.0f, Math.min(aroundY, 180.0f));
            node.rotateY(0, aroundY, 0);
            updateLabels();
            updateThumbnail();
            owner.videoRoot.addNode(node);
        }
        return this;
    }

    final VideoItem moveToSlot(int newIndex, long when, int duration) {
        
        // Make visible of close enough (max 4 positions away from current)
        int diff = newIndex - owner.currentIndex;
        // Rows within four slots of the current one are shown; a row five away fades out but keeps
        // its node.
        if (Math.abs(diff) <= 4) {
        	
            // Create if necessary at the same index
            if (node == null) {
                initialize(newIndex);
            } else {
                // Uses the same 12-degree spacing as initialize; for example, diff -2 rotates to
                // +24 degrees over the given duration in ms.
                float newY = -diff * 360.0f / 30.0f;
                newY = Math.max(-180.0f, Math.min(newY, 180.0f)); // Prevent flipping to the back side     
                node.rotateTo(0, newY, 0, when, duration);
            }
            node.fadeAlpha(1.0f, when, duration);
        } else {
            if (node != null) {
                node.fadeAlpha(0.0f, when, duration);
            }
        }
        return this;
    }

    final VideoItem setHighlighted(boolean toggle) {
        if (node != null) {
            // Fades only the title, to full or zero alpha over one second; the icons are left as
            // they are.
            titleText.fadeAlpha(toggle ? 1.0f : 0.0f, System.currentTimeMillis(), 1000);
        }
        return this;
    }

    final VideoItem updateThumbnail() {
        if (node != null) {
            Bitmap thumb = video.getThumbnail();
            if (thumb == null) {
                thumb = owner.placeholderBitmap;
            }
            thumbnail.setBitmap(thumb);
        }
        return this;
    }
}
