/*
 * Callbacks for a sound-play request and the end of the start animation.
 */
package com.privotec.publishingsdk.services;

@SuppressWarnings("UnusedParameters")
public interface AppshelfDelegate {
	
	void onPlaySound(String path);
	
	void onStartAnimationEnded();

}
