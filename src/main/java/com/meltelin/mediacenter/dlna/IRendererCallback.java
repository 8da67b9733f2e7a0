/*
 * Operations a player supplies through DlnaService.setRendererCallback to start, pause, seek and
 * stop playback, and to report status, position and duration.
 */
package com.meltelin.mediacenter.dlna;

public interface IRendererCallback {
	public int getStatus();

	public void play(String url, ResMetadata metadata);

	public int getPosition();

	public void seek(int time);
	
	public void pause();
	
	public void stop();
	
	public int getMediaDuration();

	public void finish();

	public void setPlayMode(int mode);

	public int getPlayMode();

}
