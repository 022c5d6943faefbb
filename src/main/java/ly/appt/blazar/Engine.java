/*
 * Owns one native GL2JNILib instance and builds the full path of each face engine data file by
 * appending a fixed file name to blazarDir.
 */
package ly.appt.blazar;

import com.apptly.glJni.GL2JNILib;

/**
 * The face engine and the paths of its data files, which AppStorage extracts from assets.zip
 * into blazarDir.
 */
public class Engine {

	private final String blazarDir;
	private final GL2JNILib gl2jniLib;

	/**
	 * blazarDir ends with a separator (AppStorage.getBlazarDir).
	 */
	public Engine(String blazarDir) {
		this.blazarDir = blazarDir;
		gl2jniLib = new GL2JNILib();
	}

	public GL2JNILib getGl2jniLib() {
		return gl2jniLib;
	}

	public String getFaceModifyPath() {
		// Plain concatenation: with blazarDir "blazar/" this gives "blazar/faceModify.dat";
		// without the trailing separator the file name would run into the folder name.
		return blazarDir + "faceModify.dat";
	}

	public String getFace_meshpath() {
		return blazarDir + "face_mesh.dat";
	}

	public String getFatb_mesh_path() {
		return blazarDir + "fatb_mesh.dat";
	}

	public String getMrph_mesh_path() {
		return blazarDir + "mrph_mesh.dat";
	}

	public String getMrph_point_path() {
		return blazarDir + "mrph_point.dat";
	}

	public String getTeeth_texture_path() {
		return blazarDir + "teeth.png";
	}

	public String getTeeth2_texture_path() {
		return blazarDir + "teeth2.png";
	}
}
