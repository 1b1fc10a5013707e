/*
 * Checks that one run of AutoClearMaterialTimer leaves only the ten newest day folders under the
 * temporary directory, compared by name.
 */
package com.telvimex.media.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvimex.media.service.dao.MediaPathDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;

public class AutoClearMaterialTimerTest
{
    @Test
    public void keepsTheTenNewestDayFolders() throws Exception
    {
        String today = DateTimes.getDateTime8String();
        // The parent of the current day's temp folder holds all the day folders. It is wiped
        // first, so only the folders made here are counted.
        File tempDir = new File(MediaPathDao.getTempLocalPre(today)).getParentFile();
        Files.deleteDirectory(tempDir);
        // Twelve day folders plus the timer's own make thirteen, so the three oldest (days 1 to 3)
        // are expected to go.
        for (int day = 1; day <= 12; day++)
        {
            File dir = new File(tempDir, String.format("202401%02d", day));
            dir.mkdirs();
            Files.writeUTF8(new File(dir, "a.pdf").getPath(), "x");
        }

        new AutoClearMaterialTimer().execute();

        // today's folder is made by the timer itself and counts as the newest
        List<String> expected = new ArrayList<>();
        for (int day = 4; day <= 12; day++)
            expected.add(String.format("202401%02d", day));
        expected.add(today);
        String[] left = tempDir.list();
        // list() returns names in no fixed order. Eight-digit day names sort in date order once
        // sorted.
        Arrays.sort(left);
        assertEquals(expected, Arrays.asList(left));
    }
}
