// Stand-in for the native face engine (a renderer): keeps what it is handed and writes the files callers read; draws nothing.
package com.apptly.glJni;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GL2JNILib {

	private static final String TAG = "GL2JNILib";

	private int viewWidth, viewHeight, deviceParam, currFace, animate, modifyMode;
	private int monsterfyEffect, action, propNumber = -1;
	private String modifyPath, facePath, thumbnailPath, event;
	private byte[] points;
	private boolean editMode, dragged;
	private float downX, downY;

	public void initJNI() {
		action = 0;
		event = null;
		editMode = false;
		dragged = false;
	}

	public void initACP() {
	}

	public void setViewport(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	public void loadmodify(String path, int mode) {
		modifyPath = path;
		modifyMode = mode;
	}

	public void setDeviceParam(int param) {
		deviceParam = param;
	}

	public void setCurrFace(int face) {
		currFace = face;
	}

	public void initAnimate(int animate) {
		this.animate = animate;
	}

	// Returns 1 when the five face textures exist, else 0.
	public int faceInitialize(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint,
			String teethTexture, String fatb, String fats, String ufat, String wig2, String face,
			String teeth2Texture, String featurePoints) {
		if (!(new File(fatb).exists() && new File(fats).exists() && new File(ufat).exists()
				&& new File(wig2).exists() && new File(face).exists())) {
			return 0;
		}
		keep(fats, face, featurePoints);
		return 1;
	}

	// pixels are ARGB ints of a width x height photo; each texture gets them as a PNG.
	public int faceInitializeRaw(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint,
			String teethTexture, String fatb, String fats, String ufat, String wig2, String face,
			String teeth2Texture, String featurePoints, int[] pixels, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		for (String path : new String[] { fatb, fats, ufat, wig2, face }) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "cannot write " + path, e);
				return 0;
			}
		}
		keep(fats, face, featurePoints);
		return 1;
	}

	private void keep(String fats, String face, String featurePoints) {
		thumbnailPath = fats;
		facePath = face;
		try {
			points = Files.readAllBytes(new File(featurePoints).toPath());
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + featurePoints, e);
		}
	}

	public void makeFatReq() {
	}

	public void faceDraw(int w, int h) {
	}

	public void updateThumbnail() {
		copy(facePath, thumbnailPath);
	}

	public void saveFeaturePoints(String path) {
		try {
			Files.write(new File(path).toPath(), points);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + path, e);
		}
	}

	public void applyMonsterfyEffect(int effect) {
		monsterfyEffect = effect;
	}

	public void makeAction(int action) {
		this.action = action;
	}

	public void startMonsterfyEvent(int event) {
		this.event = "monsterfy " + event;
	}

	public void startMedusaStone() {
		event = "medusaStone";
	}

	public void demonFireStart() {
		event = "demonFire";
	}

	public void startDevilTongue() {
		event = "devilTongue";
	}

	public void stopDevilTongue() {
		event = null;
	}

	public void stopBiteAnimation() {
		action = 0;
	}

	public void stopAllEvents() {
		action = 0;
		event = null;
	}

	public void setPropNumber(int number) {
		propNumber = number;
	}

	public void enterToEditMode() {
		editMode = true;
		dragged = false;
	}

	public void applyEditResult() {
		editMode = false;
	}

	public void cancelEditResult() {
		editMode = false;
		dragged = false;
	}

	public boolean didEditEnough() {
		return dragged;
	}

	public void handleActionDown(float x, float y) {
		downX = x;
		downY = y;
	}

	public void handleActionMove(float x, float y) {
		if (editMode && (x != downX || y != downY)) {
			dragged = true;
		}
	}

	public void handleActionUp(float x, float y) {
		handleActionMove(x, y);
	}

	// Arguments come one per line, the output file last; the face texture stands in for the rendered frames.
	public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int fps) {
		copy(facePath, last(command));
	}

	// The output file (last line) gets the bytes of the first -i input.
	public void ffmpeg(String command) {
		String[] args = command.split("\n");
		String input = null;
		for (int i = 0; input == null && i < args.length - 1; i++) {
			if (args[i].equals("-i")) {
				input = args[i + 1];
			}
		}
		copy(input, last(command));
	}

	private static String last(String command) {
		return command.substring(command.lastIndexOf('\n') + 1);
	}

	private static void copy(String from, String to) {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.e(TAG, "cannot copy " + from + " to " + to, e);
		}
	}
}
