/*
 * Contract for a documentable item with a single video file, read with videoFile and replaced with
 * setVideo.
 */
package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.VideoFile;

public interface VideoableSingle extends Documentable {
	VideoFile videoFile();

	void setVideo(VideoFile videoFile);
}
