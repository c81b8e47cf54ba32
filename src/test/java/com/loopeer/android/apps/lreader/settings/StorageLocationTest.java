/*
 * Tests the two download location screens on storage volumes that Robolectric fakes. The helper
 * registers each volume in a fresh temporary folder and marks it mounted. Block counts given to
 * ShadowStatFs set the sizes shown on each row. Each click is checked two ways: through the check
 * icons on the rows and through the folder that PrefUtils stores. SettingLocationActivityBak gets
 * its volumes from StorageManager. SettingLocationActivity only needs the default external storage
 * marked as mounted.
 */
package com.loopeer.android.apps.lreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.SettingLocationActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingLocationActivityBak;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The download location screens: the internal and SD card rows with their sizes, the check on the
 * chosen one, and the stored folder that downloads use.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageLocationTest {

    /**
     * A new folder per test, deleted afterwards, so volumes never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the folder, registers it with StorageManager as a mounted volume, primary or not,
     * and also marks its path mounted for Environment. It returns the folder.
     */
    private File addVolume(String name, boolean primary) throws Exception {
        File path = folder.newFolder(name);
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name, path, name,
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(primary).build());
        ShadowEnvironment.setExternalStorageState(path, Environment.MEDIA_MOUNTED);
        return path;
    }

    @Test
    public void choosingTheSdCardStoresItsFolderAndMovesTheCheck() throws Exception {
        File internal = addVolume("emulated", true);
        File sdcard = addVolume("sdcard1", false);
        // Arguments are blocks in total, free and available, so internal storage shows 600 blocks
        // left.
        ShadowStatFs.registerStats(internal, 1000, 600, 600);
        ShadowStatFs.registerStats(sdcard, 2000, 500, 500);
        SettingLocationActivityBak activity = Robolectric.buildActivity(SettingLocationActivityBak.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_sdcard_location).getVisibility());
        // Sizes are block counts times ShadowStatFs.BLOCK_SIZE, run through the app's formatter.
        // For example, the card's total is 2000 × BLOCK_SIZE bytes.
        assertEquals(Utilities.formatFileSize(activity, 2000L * ShadowStatFs.BLOCK_SIZE),
                text(activity, R.id.text_sdcard_location_total));
        assertEquals(Utilities.formatFileSize(activity, 500L * ShadowStatFs.BLOCK_SIZE),
                text(activity, R.id.text_sdcard_location_remain));
        assertEquals(Utilities.formatFileSize(activity, 600L * ShadowStatFs.BLOCK_SIZE),
                text(activity, R.id.text_internal_location_remain));
        // Nothing has been chosen yet, so internal storage is checked.
        assertChecked(activity, true);

        activity.findViewById(R.id.view_sdcard_location).performClick();
        assertChecked(activity, false);
        assertFalse(PrefUtils.isInternalStorage(activity));
        // Choosing the card stores <card>/Download/lreader, and the screen has already created
        // that folder.
        File sdFolder = new File(sdcard, "Download/lreader");
        assertEquals(sdFolder.getAbsolutePath(), PrefUtils.getStorage(activity));
        assertTrue(sdFolder.isDirectory());

        // Going back to internal stores the same subfolder under the internal volume.
        activity.findViewById(R.id.view_internal_location).performClick();
        assertChecked(activity, true);
        assertEquals(new File(internal, "Download/lreader").getAbsolutePath(), PrefUtils.getStorage(activity));
    }

    @Test
    public void withoutAnSdCardItsRowIsHiddenAndInternalStaysChecked() throws Exception {
        addVolume("emulated", true);
        // Stores the card as the choice beforehand; with no card volume, the screen still checks
        // internal storage.
        PrefUtils.markInternalStorage(RuntimeEnvironment.getApplication(), false);
        SettingLocationActivityBak activity = Robolectric.buildActivity(SettingLocationActivityBak.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.view_sdcard_location).getVisibility());
        assertChecked(activity, true);
    }

    @Test
    public void theStorageUtilScreenStoresTheExternalFolder() {
        // Marks the default external storage mounted, which this screen needs before it shows the
        // card row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingLocationActivity activity = Robolectric.buildActivity(SettingLocationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_sdcard_location).getVisibility());

        activity.findViewById(R.id.view_sdcard_location).performClick();
        assertChecked(activity, false);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/lreader").getAbsolutePath(),
                PrefUtils.getStorage(activity));

        activity.findViewById(R.id.view_internal_location).performClick();
        assertChecked(activity, true);
        // Going back to internal stores the app's internal path rather than a Download/lreader
        // subfolder.
        assertEquals(Utilities.getInternalStoragePath(activity), PrefUtils.getStorage(activity));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The chosen row's icon is VISIBLE and the other's is INVISIBLE; GONE counts as a failure
     * here.
     */
    private static void assertChecked(Activity activity, boolean internal) {
        assertEquals(internal ? View.VISIBLE : View.INVISIBLE,
                activity.findViewById(R.id.image_internal_location_icon).getVisibility());
        assertEquals(internal ? View.INVISIBLE : View.VISIBLE,
                activity.findViewById(R.id.image_sdcard_location_icon).getVisibility());
    }
}
