/*
 * Checks the app's file storage against a Robolectric application and a JUnit temporary folder. It
 * covers first-run extraction of the engine data, which repeats only when the package version
 * changes, and the listing order of saved image folders. It also covers moves between the working
 * folder and saved folders, and zip extraction with its progress count. AppStorage keeps its root
 * in the static externalDir, so the tests that point it at the temporary folder set it before any
 * call that makes folders.
 */
package com.valdenor.apps.livemonstercamera.storage;

import android.content.ContextWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void initExtractsTheEngineDataOncePerVersionAndMakesTheFolders() throws IOException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A plain file named files is handed back as the files folder, and init must still return
        // normally with it, since an exception here would fail the test before the real init runs.
        final File notAFolder = temp.newFile("files");
        AppStorage.init(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return notAFolder;
            }
        });
        AppStorage.init(app);
        File points = new File(AppStorage.getBlazarDir(), "mrph_point.dat");
        assertTrue(points.isFile() && FileUtils.isReady());
        assertTrue(new File(AppStorage.getWorkingDir()).isDirectory());
        // Init also makes the images folder's DummyDir, so before anything is saved it is the only
        // folder listed.
        assertEquals("[DummyDir]", Arrays.toString(names(AppStorage.listImageDirs())));

        // With the version unchanged, a second init leaves the deleted file missing. Raising
        // versionName in the shadow package info makes the next init extract it again.
        points.delete();
        AppStorage.init(app);
        assertFalse(points.exists());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        AppStorage.init(app);
        assertTrue(points.isFile());
    }

    @Test
    public void imageFoldersAreListedNewestFirstAndNullWhenMissing() {
        AppStorage.externalDir = temp.getRoot().toString();
        // Under the new root the images folder does not exist yet, so the listing is null rather
        // than an empty array.
        assertNull(AppStorage.listImageDirs());
        for (String name : new String[] {"2024-05-01_09-00-00_10", "DummyDir", "2025-01-01_09-00-00_20"}) {
            new File(AppStorage.getImagesDir(), name).mkdirs();
        }
        // The expected order is descending by name: D sorts after the digits, and among the dated
        // names the later date comes first.
        assertArrayEquals(new String[] {"DummyDir", "2025-01-01_09-00-00_20", "2024-05-01_09-00-00_10"},
                names(AppStorage.listImageDirs()));
    }

    @Test
    public void workingCopyMovesReplaceContentsAndSavingMakesOrRenamesAFolder() throws IOException {
        AppStorage.externalDir = temp.getRoot().toString();
        AppStorage.ensureDirs();
        File working = new File(AppStorage.getWorkingDir());
        File saved = new File(AppStorage.getImagesDir(), "2024-05-01_09-00-00_10");
        write(new File(saved, "face.png"), "A");
        // A stale file in the working folder shows that copyToWorking empties it before copying.
        write(new File(working, "stale.dat"), "old");

        AppStorage.copyToWorking(saved.toString());
        assertEquals("[face.png]", Arrays.toString(working.list()));
        write(new File(working, "effect.dat"), "B");
        // Copying back adds effect.dat next to face.png and leaves face.png in place.
        AppStorage.copyFromWorking(saved);
        assertEquals(Arrays.asList("effect.dat", "face.png"), Arrays.asList(sorted(saved.list())));

        // Saving an existing folder leaves one folder, still starting with its date prefix, that
        // holds both files, and the working folder ends empty.
        assertTrue(new File(AppStorage.saveWorkingImage(saved)).isDirectory());
        assertEquals(0, working.list().length);
        File[] dirs = AppStorage.listImageDirs();
        assertEquals(2, dirs.length);
        assertTrue(dirs[1].getName().startsWith("2024-05-01_09-00-00_"));
        assertEquals(2, dirs[1].list().length);

        write(new File(working, "new.png"), "C");
        // newImageFile makes a fresh folder from the working files and empties them. It lists
        // second, after DummyDir and ahead of the 2024 folder.
        assertEquals("[new.png]", Arrays.toString(new File(AppStorage.newImageFile()).list()));
        dirs = AppStorage.listImageDirs();
        assertEquals(3, dirs.length);
        assertEquals("[new.png]", Arrays.toString(dirs[1].list()));
        assertEquals(0, working.list().length);

        // A copy that fails keeps the working files.
        write(new File(working, "kept.png"), "D");
        // Replacing the images folder with a plain file makes the copy fail.
        FileUtils.deleteRecursive(new File(AppStorage.getImagesDir()));
        write(new File(AppStorage.getImagesDir()), "not a folder");
        AppStorage.newImageFile();
        assertEquals("[kept.png]", Arrays.toString(working.list()));
    }

    @Test
    public void unzipExtractsFoldersAndFilesAndReportsFullProgress() throws IOException {
        String dir = temp.getRoot() + "/";
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "data.zip"));
        // The entries mix top-level files, a folder entry with no data and a file inside that
        // folder. Each file's content is its own name, so sub/b.dat is 9 bytes.
        for (String name : new String[] {"a.dat", "sub/", "sub/b.dat", "c.dat"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.endsWith("/") ? new byte[0] : name.getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();

        assertTrue(FileUtils.unzip(dir, "data.zip"));
        assertEquals(9, new File(dir + "sub/b.dat").length());
        assertTrue(new File(dir + "a.dat").isFile() && new File(dir + "c.dat").isFile());
        // A full extraction leaves the progress at 100, and a missing archive returns false
        // instead of throwing.
        assertEquals(100, FileUtils.getProgress());
        assertFalse(FileUtils.unzip(dir, "missing.zip"));
    }

    /**
     * Makes the parent folders first, so callers can write into folders that do not exist yet.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Sorts in place, because File.list gives no set order.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    private static String[] names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }
}
