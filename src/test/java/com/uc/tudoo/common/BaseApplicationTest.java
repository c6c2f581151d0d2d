/*
 * Checks what the Application's startup leaves behind without starting any activity: the instance
 * BaseApplication keeps, the tables in DbManager's database, the VideoStore core registered with
 * CoreManager, and the AppConfig values and directories.
 */
package com.uc.tudoo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.TextUtils;

import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoDataRepository;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.db.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startOpensDatabaseRegistersCoresAndFillsConfig() {
        // Robolectric has created the Application named in the manifest and run its onCreate.
        assertSame(BaseApplication.getInstance(), RuntimeEnvironment.getApplication());

        // Both table names are bound as query parameters; a row count of 2 means both exist in
        // sqlite_master.
        Cursor c = DbManager.getInstance().getDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name in (?, ?)",
                new String[]{"VideoData", "PushData"});
        assertEquals(2, c.getCount());
        c.close();

        // The core registered under the VideoStore key must be a VideoDataRepository.
        assertTrue(CoreManager.getCore(VideoStore.class) instanceof VideoDataRepository);

        assertFalse(TextUtils.isEmpty(AppConfig.getConfig("clientid")));
        assertEquals("cc:IN;na:India", AppConfig.getConfig("uc_cp"));
        // Each path key must name a directory that already exists on disk, not just a stored
        // value; the key is used as the assertion message.
        for (String key : new String[]{"gPathConfig", "gPathCache", "gPathLog", "gPathDownloaderSo"}) {
            assertTrue(key, new File(AppConfig.getConfig(key)).isDirectory());
        }
    }
}
