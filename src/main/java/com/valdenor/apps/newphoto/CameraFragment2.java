package com.valdenor.apps.newphoto;

/**
 * The camera screen used on API 23 and later: the same screen and flow as CameraFragment.
 */
public class CameraFragment2 extends CameraFragment {
}
