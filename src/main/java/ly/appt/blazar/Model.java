/*
 * Drives a native face-rendering engine through a GL render loop and turns UI requests into work
 * done on the render thread. Request methods such as takeSnapshot, saveVideo and
 * saveImageToGallery show a progress dialog and raise a flag. render, called each frame with the
 * GL context, first sets up or re-initializes the engine, then draws the face, then acts on those
 * flags by writing a JPEG, piping frames to ffmpeg or adding a file to the media store. Results go
 * back to the UI through Runnables posted on one static Handler, which show toasts, dismiss the
 * dialog and make the window touchable again. Many methods are empty or return fixed values, left
 * for subclasses to override.
 */
package ly.appt.blazar;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.apptly.glJni.GL2JNILib;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.livemonstercamera.storage.FileUtils;
import com.valdenor.apps.newphoto.NewPhotoActivity;
import com.crashreport.sdk.CrashReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;

// A model controlls the faceGL engine state and holds the current effect 
public abstract class Model {

	// Constants
	static final String FACE_NAME = "/face";
	/**
	 * File name stems under imageDirPath. setUpRenderer adds .png or .tga to them, and writeFiles
	 * always adds .png.
	 */
	static final String FATB_NAME = "/fatb";
	static final String FATS_NAME = "/fats";
	static final String UFAT_NAME = "/Ufat";
	static final String WIG2_NAME = "/wig2";
	protected static final String TAG = "BlazarModel";
	/**
	 * This Handler is created when the class loads and is shared by every instance. The
	 * no-argument constructor binds it to that thread's Looper, so Runnables posted from the GL
	 * thread or helper threads run on that thread.
	 */
	private static final Handler handler = new Handler();

	// Member variables
	protected Effect effect;
	/**
	 * Created in the constructor over AppStorage's blazar directory. Every native call goes
	 * through its GL2JNILib.
	 */
	protected Engine engine;
	/**
	 * Directory of one face. It holds the effect file, FaceCoordinates.txt and the face texture
	 * files.
	 */
	protected String imageDirPath;
	/**
	 * Recorded by initRenderer and setUpRenderer. render measures the display again instead of
	 * reading these.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * Hand-off between exportVideo and the Runnable or thread it starts. It holds the mp4 path for
	 * a video, but the whole second ffmpeg command for a GIF.
	 */
	private String outputPath;
	/**
	 * A bare file name, not a path. exportSnapshot sets it only after a successful write, and
	 * doSaveImageToGallery reads it.
	 */
	public String currentJpegName = null;
	/**
	 * Passed to getVideoSoundPath, setCurrentVideoParameters and ffmpegPipe.
	 */
	public int currentVideoAction = 0;
	/**
	 * In milliseconds. exportVideo turns the delay into seconds for -itsoffset, so 2000 becomes
	 * 2.0.
	 */
	protected int currentVideoDelay = 2000;
	protected int currentVideoLength = 6000;
	public String currentVideoName = null;
	public boolean didEdit = false;
	protected boolean doFilesExist = false;
	/**
	 * Selects 10 fps instead of 20, the GIF conversion step, the image/gif mime type and the
	 * wording of the dialog and toast.
	 */
	public boolean isExportingGif = false;
	/**
	 * Set by render after loading a saved face, and by hideProgressBar. handlePostRenderingActions
	 * clears it and posts FaceLoadedRunnable once.
	 */
	public boolean isLoadingFace = false;
	protected boolean isMale = true;
	public boolean isProcessing = false;
	public boolean isSavingVideo = false;
	/**
	 * Starts true, so render calls setUpRenderer only after something sets this to false.
	 */
	protected boolean isSetUp = true;
	public boolean isShowingProductInterstitial = false;
	protected Context mContext = null;
	protected boolean mHasTakenSnapshot = false;
	/**
	 * Request flags written by the UI methods and consumed by the next render call, which clears
	 * each one before acting on it.
	 */
	boolean mSaveImageToGallery = false;
	protected boolean mSaveVideo = false;
	protected boolean mTakeSnapshot = false;
	protected boolean mTakeSnapshotForShare = false;
	public ProgressDialog progressDialog = null;
	/**
	 * Frame counter kept modulo 100 and reset by initializeCreate. The share menu waits until it
	 * passes 30.
	 */
	int renderCount = 0;
	/**
	 * Nothing here clears this, so once set during setup, render posts a ProcessingDoneRunnable on
	 * every frame.
	 */
	protected boolean shouldDoAction = false;
	public boolean shouldExitEditMode = false;
	public boolean shouldLaunchShareMenu = false;
	/**
	 * Starts true, so the first render runs initRenderer and writeFiles, unless setLoaded cleared
	 * it first.
	 */
	protected boolean shouldResetEvent = true;
	protected boolean shouldShowTapTutorial = false;
	
	// Runnables
	class DismissDialogPostTaskRunnable implements Runnable {

		@Override
		public void run()
		{
			// Runs on the handler's thread. Nulling the field means the next ShowDialogRunnable or
			// dismiss finds no dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	/**
	 * Posted by render right after exportVideo returns. The toast and analytics event therefore
	 * follow isExportingGif at that moment, while a GIF conversion may still be running on its own
	 * thread.
	 */
	class ExportSavedRunnable implements Runnable {

		@Override
		public void run()
		{
			if (isExportingGif) {
				Toast.makeText(mContext, R.string.gif_saved, Toast.LENGTH_LONG).show();
				ALAppController.logEvent("Share Action", "Download Content",
						"GIF", -1);
			} else {
				ALAppController
						.logEvent("Share Action", "Download Content",
								"Video", -1);
				Toast.makeText(mContext, R.string.video_saved, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Posted once after a face finishes loading. It hides the activity's progress, leaves edit
	 * mode if asked, runs the postLoadingFace hook, makes the window touchable again and shows the
	 * tap tutorial.
	 */
	class FaceLoadedRunnable implements Runnable {

		@Override
		public void run()
		{
			((NewPhotoActivity)mContext).hideProgress();
			// Each flag is cleared before acting on it, so a second run does not repeat the exit
			// or the tutorial.
			if (shouldExitEditMode) {
				shouldExitEditMode = false;
				exitEditMode();
			}
				
			postLoadingFace();
			((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			if (shouldShowTapTutorial) {
				shouldShowTapTutorial = false;
				showTapTutorial();
			}
		}
		
	}
	
	/**
	 * Dismisses the dialog, then clears isProcessing a second later. isProcessing therefore stays
	 * true for at least one second after the dismiss is requested.
	 */
	class ProcessingDoneRunnable implements Runnable {

		@Override
		public void run()
		{
			dismissProgressDialog();
			
			handler.postDelayed(new ProcessingFlagRunnable(), 1000);
		}

		class ProcessingFlagRunnable implements Runnable {

			@Override
			public void run()
			{
				isProcessing = false;
			}
			
		}
		
	}
	
	/**
	 * Needs mContext to be a NewPhotoActivity, as do the other Runnables that cast it.
	 */
	class ProgressBarRunnable implements Runnable {

		@Override
		public void run()
		{

			((NewPhotoActivity)mContext).showProgress();
			
		}
		
	}
	
	/**
	 * Posted after render re-initializes the engine. It clears FLAG_NOT_TOUCHABLE so touches reach
	 * the window again.
	 */
	class RenderSetupRunnable implements Runnable {

		@Override
		public void run()
		{
			((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		
	}
	
	/**
	 * Resets the fragment's launchShareMenu before calling shareWithAd.
	 */
	class ShareMenuRunnable implements Runnable {

		@Override
		public void run()
		{
			((NewPhotoActivity)mContext).editFragment.launchShareMenu = false;
			((NewPhotoActivity)mContext).editFragment.shareWithAd();
		}
	}
	
	/**
	 * Same window-flag clearing as RenderSetupRunnable, posted after a snapshot has been written.
	 */
	class SnapshotDoneRunnable implements Runnable {

		@Override
		public void run()
		{
			((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		
	}
	
	/**
	 * dismissProgressDialog starts this on a new thread, and it only posts
	 * DismissDialogPostTaskRunnable. The actual dismiss therefore happens on the handler's thread,
	 * whichever thread asked for it.
	 */
	class DismissDialogRunnable implements Runnable {

		@Override
		public void run()
		{
			handler.post(new DismissDialogPostTaskRunnable());			
		}
		
	}
	
	/**
	 * Replaces any dialog that is showing with a new one carrying msg.
	 */
	class ShowDialogRunnable implements Runnable {

		private final String msg;

		ShowDialogRunnable(String msg) {
			this.msg = msg;
		}
		
		@Override
		public void run()
		{
			try
			{
				// reset progress Dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Falls back to the application context. This writes the Model's own mContext
				// field, so later code sees the fallback too.
				if (mContext == null)
				{
					mContext = ApptlyApplication.context();
				}

				// init progress Dialog
				progressDialog = ProgressDialog.show(mContext,
						"",
						msg,
						true,
						true);
				// Made non-cancelable, so only dismissProgressDialog or a later ShowDialogRunnable
				// removes it. setContentView swaps the standard spinner for the app's own layout.
				progressDialog.setCancelable(false);
				progressDialog.setContentView(R.layout.layout_progress_with_ads);
				// Starts a crash-report session on the dialog's context each time a dialog is
				// built.
				CrashReporter.startSession(progressDialog.getContext(),progressDialog.getContext().getString(R.string.bugsence_id));
				// show the progress dialog box
				progressDialog.show();
			}
			catch (Exception e) {}
		}
		
	}
	
	
	
	// Constructor
	protected Model(Context mContext, String imageDirPath) {
		this.mContext = mContext;
		this.imageDirPath = imageDirPath;
		// engine is created before resetCrossEffects runs, so an override of that hook can already
		// use it.
		engine = new Engine(AppStorage.getBlazarDir());
		resetCrossEffects();
	}

	public boolean didChangeEffect() {
		return false;
	}

	public boolean didEditEnough() {
		// Delegates entirely to the native engine.
		return engine.getGl2jniLib().didEditEnough();
	}

	public void dismissProgressDialog() {

		// Returns at once. The dismiss happens later on the handler's thread.
		new Thread(new DismissDialogRunnable()).start();
	}

	/**
	 * From Android 10 the media store takes no file path (_data) from an app, so there the media
	 * scanner adds the file instead, and no uri is known yet.
	 */
	private static Uri insertToGallery(ContentResolver resolver, Uri table, ContentValues values) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return resolver.insert(table, values);
		}
		MediaScannerConnection.scanFile(ApptlyApplication.context(),
				new String[] { values.getAsString(MediaStore.MediaColumns.DATA) },
				new String[] { values.getAsString(MediaStore.MediaColumns.MIME_TYPE) }, null);
		// On these versions callers always get null, so a returned uri cannot be relied on.
		return null;
	}

	/**
	 * Registers the JPEG written by exportSnapshot with the media store. It returns false only
	 * when no snapshot name is set or the insert throws.
	 */
	public boolean doSaveImageToGallery()
	{
		boolean ret = false;

		String appDirPath = AppStorage.getAppDir();

		// currentJpegName stays null until an exportSnapshot call succeeds.
		if (currentJpegName == null) {
			Log.e("BlazarModel", "error: currentJpegName is null");
		} else {

			ContentValues cv = new ContentValues();
			cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			// add timestamps
			Long tsLong = System.currentTimeMillis();
			// Both columns get the same millisecond timestamp.
			cv.put(MediaStore.Images.Media.DATE_ADDED, tsLong);
			cv.put(MediaStore.Images.Media.DATE_TAKEN, tsLong);

			// Must match the folder exportSnapshot writes into: AppStorage.getAppDir plus the bare
			// name.
			String targetImagePath = appDirPath + "/" + currentJpegName;

			cv.put(MediaStore.Images.Media.DATA, targetImagePath);

			// insert Uri
			try {

				insertToGallery(ApptlyApplication.context().getContentResolver(),
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

				// On Android 10 and later this reports success as soon as the scan is requested,
				// before the file is indexed.
				ret = true;
			} catch (Exception e) {
				Log.e("BlazarModel", "error: failed to insert URI");
			}
		}

		return ret;
	}

	/**
	 * Shows the effect list, hides the mix and video lists, then lets the subclass refresh the
	 * effect views.
	 */
	public void effectRadioButtonTapped() {
		((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
		((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity)mContext).findViewById(R.id.video_scrolls).setVisibility(View.GONE);		
		updateEffectsHorizontalScrollView();
	}

	public void exitEditMode() {
		ImageButton ib = (ImageButton)((NewPhotoActivity)mContext).findViewById(R.id.shareButton);
		// The null checks let this run even when the current layout lacks these views.
		if (ib != null) {
			ib.setVisibility (View.VISIBLE);
		}
		View v = ((NewPhotoActivity)mContext).findViewById(R.id.edit_control_view);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * @return	jpegName (full path)
	 */
	public String exportSnapshot(GL10 gl, int w, int h)
	{

		String JpegFullName = null;
		// Horizontal read offset, half of h minus w. For example, w 1080 and h 1440 give (1440 -
		// 1080) / 2 = 180. It is negative when w exceeds h.
		int toffsetX = (h - w) / 2;
		int toffsetY = 0;

		// Grab the rendered pixels
		Bitmap bitmap;

		// The share flag is one-shot. Share snapshots read pixels through the overridable
		// getPixels, while plain snapshots call the helper directly.
		if (mTakeSnapshotForShare) {
			mTakeSnapshotForShare = false;

			bitmap = getPixels(toffsetX, toffsetY, w, h, gl);
		} else {
			bitmap = GLSnapshotHelper.savePixels(toffsetX, toffsetY, w, h,
					gl);
		}

		String outputFolderPath = AppStorage.getAppDir() + "/";

		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");

		// Names come from local time to the second. Two snapshots in the same second share a name,
		// which is why an existing file is deleted below before writing.
		String outputPath = dateFormatter.format(new Date()) + ".jpg";

		String filePath = outputPath;
	
		// Remove the file if it exists
		File dir = new File(outputFolderPath);
		// Creates the app folder on first use.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File toDelete = new File(dir, filePath);
		if (toDelete.exists()) {
			toDelete.delete();
		}
			
		FileOutputStream fout = null;
		try {
			// Write out the file
			fout = new FileOutputStream(new File(dir,
					filePath));
			// Written as JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.close();
			
			// Neither is set when writing fails, so a failed snapshot is not saved or shared.
			currentJpegName = outputPath;
			JpegFullName = outputFolderPath + currentJpegName;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Closes the stream even when compress throws.
			FileUtils.closeQuietly(fout);
		}
		// The full path on success, or null after any failure.
		return JpegFullName;
	}

	/**
	 * Encodes the engine's frames into an mp4 by piping raw RGBA frames into ffmpeg. For a GIF it
	 * then runs a second ffmpeg pass on the mp4 before registering the result with the gallery.
	 */
	void exportVideo(int w, int h) {
		int thsize = 512;
		// Output width is fixed at 512, and the height keeps the w:h ratio. For example, w 1080
		// and h 1440 give 512 / 1080 * 1440 = 682.67, truncated to 682.
		int height = (int)((float) thsize / w * h);	
		
		// yuv420p needs an even height, so an odd result drops one row, for example 683 becomes
		// 682.
		if (height % 2 != 0) {
			height = height -1;
		}
	
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");

		String outputPath = dateFormatter.format(new Date()) + ".mp4";
		// Set before encoding starts, so it names the file even while ffmpeg is still writing it.
		currentVideoName = outputPath;

		String outputDir = AppStorage.getAppDir();
		String outputFilePath = outputDir + "/" + outputPath;

		File video_dir = new File(outputDir);
		video_dir.mkdirs();
		
		// Lets the chosen action set length and delay before they go into the command and
		// ffmpegPipe.
		setCurrentVideoParameters(currentVideoAction);
		
		// GIFs are captured at 10 fps and videos at 20.
		int fps = 20;
		if (isExportingGif) {
			fps = 10;
		}
		
		// Arguments are joined with newlines, one per line, and passed as a single string to the
		// native ffmpeg calls. The sound file is the first input, shifted by the delay. Raw frames
		// arrive on stdin as the second input.
		String ffmpegCommand = new String ("ffmpeg\n") +

				"-y\n" +
				"-itsoffset\n" +
				currentVideoDelay / 1000.0f + "\n" +
				"-i\n" +
				getVideoSoundPath(currentVideoAction) + "\n" + // audio file
																// path
				// input FPS
				"-r\n" + fps + "\n" +

				// input format raw (video)
				"-f\n" + "rawvideo\n" +

				// input pixel format rgba
				"-pix_fmt\n" + "rgba\n" +

				// input resolution
				"-s\n" + thsize + "x" + height + "\n" +

				// input from a pipe
				"-i\n" + "-\n" +

				// output preset ultrafast
				"-preset\n" + "ultrafast\n" +

				// flip it upside down
				"-vf\n" + "vflip\n" +

				// output pixel format yuv420p
				"-pix_fmt\n" + "yuv420p\n" +

				// audio codecs aac
				"-c:a\n" + "aac\n" +
				"-strict\n" + "experimental\n" +
				"-async\n" + "1\n" +

				outputFilePath;

		// Frame size, fps and timing go to ffmpegPipe separately, so they must match the -s and -r
		// values in the command.
		engine.getGl2jniLib().ffmpegPipe(ffmpegCommand, thsize, height, currentVideoAction, currentVideoLength, currentVideoDelay, fps);
		
		if (isExportingGif) {
			// The GIF path is the mp4 path with mp4 replaced. The timestamp part has no letters,
			// so only the extension changes.
			final String gif_output_path = outputDir + "/" + outputPath.replace("mp4", "gif");
			
			String ffmpegCommand1 = new String ("ffmpeg\n") +

					"-y\n" +
					"-i\n" + outputFilePath + "\n" +
					
					"-pix_fmt\n" + "rgb24\n" +
					"-loop\n" + "0\n" +
					gif_output_path;
			
			final File waiting = new File(outputFilePath);
			// For a GIF the field holds the conversion command rather than a path, and the thread
			// below reads it.
			this.outputPath = ffmpegCommand1;
			new Thread() {
				
				public void run() {
					long currentSize = 0;
					while (currentSize > 0 || currentSize == -1) 
					{
					}
					// Sleeps five seconds before converting. An interrupt ends the thread without
					// converting, dismissing the dialog or clearing isSavingVideo.
					try {
						currentSize = waiting.length();
						Thread.sleep(5000);
						currentSize = waiting.length();
						Log.e(TAG,"waiting to finish ffmpeg...");
					} catch (Exception e){
						return;
					}
						
					// Runs the conversion, then registers the GIF file, not the mp4, with the
					// gallery.
					engine.getGl2jniLib().ffmpeg(Model.this.outputPath);
					exportToGallery(gif_output_path);
					dismissProgressDialog();
					isSavingVideo = false;
				}
			}.start();
			
		} else {
			this.outputPath = outputFilePath;
			// For a plain video, registration runs later on the handler's thread, after
			// exportVideo has returned.
			handler.post(new Runnable() {
				public void run() {
					exportToGallery(Model.this.outputPath);
					dismissProgressDialog();
					isSavingVideo = false;
				}
			});
		}

	}
	
	/**
	 * Reads the file's duration when it can, then inserts a row with mime type, path, size,
	 * duration and time taken into the video media table, and broadcasts a scan request for the
	 * file. All three paths below end with the same insert and broadcast: setDataSource
	 * succeeding, setDataSource failing, and the file failing to open.
	 */
	private Uri exportToGallery(String filepath)
	{
		Uri mVideoUri = null;
		Context mContext = ApptlyApplication.context();
		// A null application context uses the Model's own context, only to show the failure toast.
		if (mContext == null) {
			Toast.makeText(this.mContext, "Failed to export video.",
					Toast.LENGTH_LONG).show();
		} else {
			File targetVideoFile;

			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			targetVideoFile = new File(filepath);
			FileInputStream mFIS;
			// Default duration in milliseconds, kept when the retriever reports none.
			long duration = 12000;

			try {

				if (mmr != null) {
					mFIS = new FileInputStream(targetVideoFile.getAbsolutePath());
					try {
						mmr.setDataSource(mFIS.getFD());

						mFIS.close();
					} catch (Exception e) {
						e.printStackTrace();
						mFIS.close();
						String keyDuration = mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						releaseQuietly(mmr);

						if (keyDuration != null) {
							duration = Long.parseLong(keyDuration);
						}
						String mime_type = "video/mp4";
						// A GIF is filed in the video table with the mime type image/gif.
						if (isExportingGif) {
							mime_type = "image/gif";
						}
						// insert to video gallery
						ContentValues values = new ContentValues(7);
						values.put(MediaStore.Video.Media.MIME_TYPE,
								mime_type);
						
						values.put(MediaStore.Video.Media.DATA, filepath);
						values.put(MediaStore.Video.Media.SIZE, targetVideoFile.length());
						values.put(MediaStore.Video.VideoColumns.DURATION, duration);
						values.put(MediaStore.Video.Media.DATE_TAKEN,
								System.currentTimeMillis());

						ContentResolver contentResolver = mContext
								.getContentResolver();
						
						mVideoUri = insertToGallery(contentResolver,
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

						// refresh gallery
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						// The scan broadcast uses a file uri built from the raw path.
						Uri contentUri = Uri.parse("file://" + filepath);
						mediaScanIntent.setData(contentUri);
						mContext.sendBroadcast(mediaScanIntent);
						return mVideoUri;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				String keyDuration = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				releaseQuietly(mmr);

				if (keyDuration != null) {
					duration = Long.parseLong(keyDuration);
				}
				String mime_type = "video/mp4";
				if (isExportingGif) {
					mime_type = "image/gif";
				}
				// insert to video gallery
				ContentValues values = new ContentValues(7);
				values.put(MediaStore.Video.Media.MIME_TYPE,
						mime_type);

				values.put(MediaStore.Video.Media.DATA, filepath);
				values.put(MediaStore.Video.Media.SIZE, targetVideoFile.length());
				values.put(MediaStore.Video.VideoColumns.DURATION, duration);
				values.put(MediaStore.Video.Media.DATE_TAKEN,
						System.currentTimeMillis());

				ContentResolver contentResolver = mContext
						.getContentResolver();

				mVideoUri = insertToGallery(contentResolver,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				// refresh gallery
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.parse("file://" + filepath);
				mediaScanIntent.setData(contentUri);
				mContext.sendBroadcast(mediaScanIntent);
				return mVideoUri;
			}

			// read the duration of the written file
			if (mmr != null) {
				String keyDuration = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				releaseQuietly(mmr);

				if (keyDuration != null) {
					duration = Long.parseLong(keyDuration);
				}
			}

			String mime_type = "video/mp4";
			if (isExportingGif) {
				mime_type = "image/gif";
			}
			// insert to video gallery
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Video.Media.MIME_TYPE,
					mime_type);

			values.put(MediaStore.Video.Media.DATA, filepath);
			values.put(MediaStore.Video.Media.SIZE, targetVideoFile.length());
			values.put(MediaStore.Video.VideoColumns.DURATION, duration);
			values.put(MediaStore.Video.Media.DATE_TAKEN,
					System.currentTimeMillis());

			ContentResolver contentResolver = mContext
					.getContentResolver();

			mVideoUri = insertToGallery(contentResolver,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			// refresh gallery
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.parse("file://" + filepath);
			mediaScanIntent.setData(contentUri);
			mContext.sendBroadcast(mediaScanIntent);
		}
		return mVideoUri;
	}

	/**
	 * Release errors are logged and ignored, so registration goes on.
	 */
	private static void releaseQuietly(MediaMetadataRetriever mmr) {
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	public Effect getEffect() {
		return effect;
	}
	
	public Engine getEngine() {
		return engine;
	}

	public String getJPGName()
	{
		return mContext.getResources().getString(R.string.snapshot_image_name);
	}

	
	/**
	 * Called only for share snapshots, so an override changes how those pixels are read.
	 */
	public Bitmap getPixels(int toffsetX, int toffsetY, int w, int h, GL10 gl) {
		return GLSnapshotHelper.savePixels(toffsetX, toffsetY, w, h, gl);
	}

	public int getRandomVideoAction() {
		return 0;
	}

	public String getVideoName() {
		return mContext.getResources().getString(R.string.video_name);
	}

	/**
	 * Returns an empty path here, so the audio input given to ffmpeg is empty unless a subclass
	 * overrides this.
	 */
	protected String getVideoSoundPath(int action) {
		return "";
	}

	/**
	 * Normalizes the touch to 0..1, with y flipped so 0 is the bottom. For example, a touch at
	 * (540, 480) on a 1080x1920 view gives (0.5, 0.75). Down and up also call the subclass hooks
	 * after the engine. Other actions, such as cancel, are ignored.
	 */
	public void handleAction(Context c, MotionEvent event, float width, float height) {
		float x = event.getX() / width;
		float y = 1.0f - event.getY() / height;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			engine.getGl2jniLib().handleActionDown(x, y);
			handleActionDown();
			break;
		case MotionEvent.ACTION_MOVE:
			engine.getGl2jniLib().handleActionMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			engine.getGl2jniLib().handleActionUp(x, y);
			handleActionUp();
			break;
		}

	}

	public void handleActionDown() {
	}

	public void handleActionUp() {
	}

	public void handlePanGesture(MotionEvent event) {

	}

	/**
	 * Called at the end of every render. The flag is cleared first, so FaceLoadedRunnable is
	 * posted once per load. The extra thread only posts to the handler.
	 */
	void handlePostRenderingActions() {
		if (isLoadingFace) {
			isLoadingFace = false;
			
			try
			{
				new Thread(new Runnable() {
					public void run() {
						handler.post(new FaceLoadedRunnable());
					}
				}).start();
			} catch (Exception e) {}
			
		}
	}

	public void handleRevealActions() {
	}

	public void handleRotationGesture(MotionEvent event) {

	}

	public void handleScaleGesture(MotionEvent event) {

	}

	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}

	/**
	 * Hides nothing itself. After 100 ms it sets isLoadingFace on the handler's thread, so the end
	 * of a later render posts FaceLoadedRunnable, which hides the progress.
	 */
	public void hideProgressBar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {Thread.sleep(100);} catch (Exception e) {}
				handler.post(new FaceLoadingFlagRunnable());
			}

			class FaceLoadingFlagRunnable implements Runnable {
				@Override
				public void run() {

					isLoadingFace = true;
				}
			}
		}).start();
	}

	/**
	 * Re-initializes the native engine for a w by h viewport in a fixed order: viewport, initJNI,
	 * loadmodify of the engine's face modify file, device parameter, initACP, face 1, then
	 * animation 1. Finally setEffect reapplies the current effect, which also writes the effect
	 * file and clears snapshot state.
	 */
	public void initRenderer(int w, int h) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		screenWidth = w;
		screenHeight = h;
		gl2jniLib.setViewport(w, h);

		// face initialize
		gl2jniLib.initJNI();
		gl2jniLib
				.loadmodify(engine.getFaceModifyPath(), 0);

		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();

		gl2jniLib.setCurrFace(1);
		gl2jniLib.initAnimate(1);

		// Set the current effect
		setEffect(effect);

	}

	/**
	 * The same native setup as initRenderer, without the viewport, modify file or animation. It
	 * also restarts the frame counter, so the share menu waits another 30 frames.
	 */
	protected void initializeCreate(Bitmap face) {

		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		gl2jniLib.initJNI();

		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();

		gl2jniLib.setCurrFace(1);

		renderCount = 0;
	}

	public boolean isMale() {
		return isMale;
	}

	public void onViewCreated() {

	}

	public void postLoadingFace()
	{
		
	}
	
	/**
	 * Hides Share, shows the edit controls and puts the engine into edit mode. exitEditMode undoes
	 * the view changes.
	 */
	public void prepareEditMode() {
		((ImageButton)((NewPhotoActivity)mContext).findViewById(R.id.shareButton)).setVisibility(View.INVISIBLE);
		((ImageView)((NewPhotoActivity)mContext).findViewById(R.id.edit_apply_button)).setBackgroundResource(R.drawable.edit_apply_button);
		((NewPhotoActivity)mContext).findViewById(R.id.edit_control_view).setVisibility(View.VISIBLE);		
		engine.getGl2jniLib().enterToEditMode();
	}

	public void prepareToGoBackToScrollView() {
		exitEditMode();
		// Discards the engine's edit after restoring the views.
		getEngine().getGl2jniLib().cancelEditResult();
	}

	/**
	 * Loads the effect and gender from the effect file that saveEffect writes under imageDirPath.
	 */
	protected void readEffectFile() {
		EffectFile effectFile = EffectFile.read(imageDirPath + "/effect");
		effect = effectFile.effect;
		isMale = effectFile.isMale;
	}

	/**
	 * Runs once per frame on the GL thread. When isSetUp is false it loads a saved face from
	 * files. Otherwise, when shouldResetEvent is set, it re-initializes and calls the writeFiles
	 * hook. Each branch clears the conditions of both, so at most one runs per frame and neither
	 * repeats.
	 */
	public void render(Context c, GL10 gl, int w, int h) {

		handleRevealActions();

		if (!isSetUp) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer(w, h);
			shouldDoAction = true;
			isLoadingFace = true;

		} else if (shouldResetEvent) {
			shouldResetEvent = false;
			isSetUp = true;
			initRenderer(w, h);
			writeFiles();
			
			shouldDoAction = true;
			shouldShowTapTutorial = true;
			
			// make the window touchable again
			handler.post(new RenderSetupRunnable());
		}

		// FaceGL draw function
		engine.getGl2jniLib().faceDraw(w, h);

		// Always true at this point, since the first branch above sets it and nothing here clears
		// it.
		if (isSetUp) {
			
			// Snapshot and video sizes use the display width and the activity's bitmap height, not
			// the w and h passed in.
			WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			
			int width = displaymetrics.widthPixels;
			int height = ((NewPhotoActivity)mContext).getBitmapHeight();
			
			// A snapshot and a video save are never handled in the same frame. A pending video
			// waits for a frame with no snapshot pending.
			if (mTakeSnapshot) {
				exportSnapshot(gl, width, height);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;

				// Dismisses the dialog raised by takeSnapshot.
				dismissProgressDialog();

				// make the window touchable again
				handler.post(new SnapshotDoneRunnable());

			} else if (mSaveVideo) {
				mSaveVideo = false;
				isSavingVideo = true;
				exportVideo(width, height);
				handler.post(new ExportSavedRunnable());

			}

			// When both flags are set this runs in the same frame, after the snapshot, so the
			// saved image uses the newest currentJpegName.
			if (mSaveImageToGallery) {
				mSaveImageToGallery = false;

				final boolean success = doSaveImageToGallery();

				handler.post(new Runnable() {
					public void run() {

						if (success) {

							ALAppController.logEvent(
									"Share Action", "Download Content",
									"Photo", -1);
							Toast.makeText(mContext, R.string.image_saved,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext,
									R.string.image_not_saved,
									Toast.LENGTH_LONG).show();
						}
						dismissProgressDialog();
					}
				});
			}

			// The counter wraps at 100, so the menu opens on one of frames 31 to 99 of a cycle.
			if (shouldLaunchShareMenu && renderCount > 30) {
				shouldLaunchShareMenu = false;

				handler.post(new ShareMenuRunnable());
				
			}

			if (shouldDoAction) {
				handler.post(new ProcessingDoneRunnable());
			}

			renderCount++;
			// Keeps the counter in 0..99.
			renderCount %= 100;
		}
		// Runs every frame, so a finished face load is noticed at the end of the next frame.
		handlePostRenderingActions();
	}

	public void resetCrossEffects() {
	}

	public void resetSnapshot() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	/**
	 * Updates the field, then writes the effect together with the current isMale to imageDirPath.
	 */
	protected void saveEffect(Effect effect) {
		this.effect = effect;
		EffectFile changesFile = new EffectFile(effect, isMale);
		changesFile.writeFile(imageDirPath + "/effect");
	}

	public void saveFeaturePoints() {
		engine.getGl2jniLib().saveFeaturePoints(imageDirPath + "/FaceCoordinates.txt");
	}

	public void saveImageToGallery() {

		showProgressDialog(ApptlyApplication.context().getString(R.string.saving_image_to_gallery));
		mSaveImageToGallery = true;
	}

	public void saveVideo() {
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();

		if (isExportingGif) {
			showProgressDialog(ApptlyApplication.context().getString(R.string.saving_gif_to_gallery));
		} else {
			showProgressDialog(ApptlyApplication.context().getString(R.string.saving_video_to_gallery));
		} 
				
		mSaveVideo = true;
	}

	public void scrollToStore() {
	}

	protected void setCurrentVideoParameters(int action) {
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
	}

	
	/**
	 * Clears snapshot state, so hasTakenSnapshot reports false until a new snapshot is taken.
	 */
	public void setEffect(Effect effect) {

		saveEffect(effect);

		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public void setEffectNoSave() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	/**
	 * Marks the face as already on disk. Clearing shouldResetEvent keeps render from running
	 * initRenderer and writeFiles, and hasTakenSnapshot reports true.
	 */
	protected void setLoaded() {
		doFilesExist = true;
		
		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		shouldResetEvent = false;
	}

	public void setSelectedEffect() {
	}

	/**
	 * The same native setup as initRenderer, then loads the saved face. Every texture uses .png
	 * when face.png exists in imageDirPath, and .tga otherwise. A zero return from faceInitialize
	 * is logged and setup carries on.
	 */
	public void setUpRenderer(int w, int h) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();

		screenWidth = w;
		screenHeight = h;
		gl2jniLib.setViewport(w, h);

		// face initialize

		gl2jniLib.initJNI();
		gl2jniLib
				.loadmodify(engine.getFaceModifyPath(), 0);

		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();

		gl2jniLib.setCurrFace(1);
		gl2jniLib.initAnimate(1);


		boolean isPng = true;
		File checkpng = new File(imageDirPath + "/face.png");
		if (!checkpng.exists()) {
			isPng = false;
		}

		String extension = ".png";
		if (!isPng) {
			extension = ".tga";
		}

		// Make sure initialize succeeds
		if (gl2jniLib.faceInitialize(engine.getFace_meshpath(), engine.getFatb_mesh_path(),
				engine.getMrph_mesh_path(), engine.getMrph_point_path(),
				engine.getTeeth_texture_path(), imageDirPath + FATB_NAME + extension, imageDirPath + FATS_NAME + extension,
				imageDirPath + UFAT_NAME + extension, imageDirPath + WIG2_NAME + extension, imageDirPath + FACE_NAME + extension,
				engine.getTeeth2_texture_path(), 
				imageDirPath + "/FaceCoordinates.txt") == 0) {
			Log.e(TAG, "Error in initializing existing face");
		}

	}

	/**
	 * Opens the store page for appID, using the Amazon scheme on Amazon builds. On a device with
	 * no store app it does nothing.
	 */
	protected void showAppPage(String appID) {
		try {
			if (ApptlyApplication.isAmazonApp()) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("amzn://apps/android?p=" + appID)));
			} else {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appID)));
			}
		} catch (ActivityNotFoundException anfe) {
		}

	}

	public void showProgressBar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts from a new thread, so the progress appears later on the handler's thread.
				handler.post(new ProgressBarRunnable());
			}

		}).start();
	}

	/**
	 * Returns before the dialog exists. ShowDialogRunnable builds it later on the handler's
	 * thread.
	 */
	public void showProgressDialog(final String msg) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new ShowDialogRunnable(msg));
			}

			
			
		}).start();
	}

	public void showTapTutorial() {
		ImageView iv = (ImageView)((NewPhotoActivity)mContext).findViewById(R.id.tapTutorialImage);
		// Assumes the tutorial image exists in the current layout.
		iv.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(mContext, R.anim.scale);
		iv.startAnimation(a);
	}

	/**
	 * Only raises flags. The next render writes the JPEG and dismisses the dialog, and
	 * mHasTakenSnapshot stays false until then.
	 */
	public void takeSnapshot() {
		showProgressDialog(ApptlyApplication.context()
				.getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = false;
		mTakeSnapshot = true;
	}

	public void takeSnapshotForShare() {
		showProgressDialog(ApptlyApplication.context()
				.getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		// Differs from takeSnapshot only by routing the pixel read through getPixels.
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}

	/**
	 * Marks the effect as bought by storing true under its SKU in the shared preferences, then
	 * refreshes the effect list. When getSKU throws FreeEffectException, sku stays empty and an
	 * error is logged before the write.
	 */
	public void unlockEffect(Effect effect) {
		String sku = "";
		try {
			sku = effect.getSKU();
		} catch (FreeEffectException e) {
			e.printStackTrace();
		}
		if (sku.equals("")) Log.e("Model", "sku is null!");
		SharedPreferences wmbPreference = ALAppController
				.getSharedPreference();
		SharedPreferences.Editor editor = wmbPreference.edit();
		editor.putBoolean(sku, true);
		// commit writes synchronously, so the flag is on disk before the list refreshes.
		editor.commit();

		updateEffectsHorizontalScrollView();
	}

	public void updateEffectViews(int position) {
	}

	public void updateEffectsHorizontalScrollView() {
	}

	public boolean updateThumbnailIfNeeded() {
		return false;
	}

	/**
	 * Hook that render calls after initRenderer during a reset.
	 */
	public void writeFiles() {
	}

	/*
	 * Write the face coordinates and initialize the face from the pixels of
	 * the given bitmap
	 */
	public void writeFiles(Bitmap faceBitmap, FaceVectors faceVectors) {
		// Without face vectors, nothing is written or initialized.
		if (faceVectors == null) {
			Log.e(TAG, "ERROR: no face");
			return;
		}

		Log.w("msg", "2 " + "imageDirPath " + imageDirPath);

		// The coordinates file is written first because faceInitializeRaw reads it. The bitmap
		// height goes in with the vectors.
		FaceVectorsFile.CreateFromFaceVectors(faceVectors, faceBitmap.getHeight())
				.writeFile(imageDirPath + "/FaceCoordinates.txt");

		// Put the image data into buffer for faceGL library
		int[] bufferBackground = new int[faceBitmap.getWidth() * faceBitmap.getHeight()];
		// Pixels are packed row by row with a stride equal to the width. For example, 400x600
		// gives 240000 ints.
		faceBitmap.getPixels(bufferBackground, 0, faceBitmap.getWidth(), 0, 0,
				faceBitmap.getWidth(), faceBitmap.getHeight());
		
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		
		// Texture names here always end in .png. These are the same files setUpRenderer later
		// looks for when face.png exists.
		if (gl2jniLib.faceInitializeRaw(
				engine.getFace_meshpath(), 
				engine.getFatb_mesh_path(),
				engine.getMrph_mesh_path(),
				engine.getMrph_point_path(),
				engine.getTeeth_texture_path(),
				imageDirPath + FATB_NAME + ".png",
				imageDirPath + FATS_NAME + ".png", 
				imageDirPath + UFAT_NAME + ".png",
				imageDirPath + WIG2_NAME + ".png", 
				imageDirPath + FACE_NAME + ".png", 
				engine.getTeeth2_texture_path(),
				imageDirPath + "/FaceCoordinates.txt", bufferBackground, faceBitmap.getWidth(),
				faceBitmap.getHeight()) == 0) {

			Log.e(TAG, "Error in Creating Face");
		}

		// Runs even when initialization returned 0.
		gl2jniLib.makeFatReq();
	}
}
