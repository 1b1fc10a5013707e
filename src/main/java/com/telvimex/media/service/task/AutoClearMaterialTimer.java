/*
 * Scheduled task that prunes temporary material directories. It finds the parent of today's
 * temporary directory, sorts its subdirectories by name and deletes all but the ten that sort
 * last. Each deletion is logged as success, failure or exception, and one failing directory does
 * not stop the rest. The elapsed time is logged in seconds.
 */
package com.telvimex.media.service.task;

import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.dao.MediaPathDao;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.schedule.Task;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Lists;
import org.telvimex.kernel.util.Maths;
import org.telvimex.kernel.util.Strings;
import org.telvimex.kernel.util.Validates;

public class AutoClearMaterialTimer implements Task
{
    private static final Log log = LogFactory.getLog(AutoClearMaterialTimer.class);

    @Override
    public void execute()
    {
        log.info("清理临时素材文件任务开始...");
        long beginTime = System.currentTimeMillis();
        String curDate=DateTimes.getDateTime8String();
        // Only the parent is used; today's date just locates it through MediaPathDao.
        File file = new File(MediaPathDao.getTempLocalPre(curDate));
        String fileDir = file.getParent();
        // Keeps ten subdirectories.
        delFileDir(fileDir, 10);
        long endTime = System.currentTimeMillis();
        log.info("清理临时素材文件任务结束，共耗时[%s]秒", Maths.division(endTime - beginTime, 1000L, 3));
    }

    private void delFileDir(String fileDir, int keepCount)
    {
        String[] dirArr = Files.getDirectoryList(fileDir);
        // A null listing returns without deleting; with keepCount or fewer entries nothing is
        // deleted either.
        if (dirArr == null)
        {
            return;
        }
        else if (dirArr.length > keepCount)
        {
            List<String> dirList = Lists.toList(dirArr);
            
            // Plain string order, so which directories count as older depends only on their names.
            Collections.sort(dirList, new Comparator<String>()
            {
                @Override
                public int compare(String o1, String o2)
                {
                    return o1.compareTo(o2);
                }
            });
            
            // Removes the keepCount names that sort last from the list; with 12 names and
            // keepCount 10, the first 2 are deleted.
            dirList = dirList.subList(0, dirList.size() - keepCount);

            for(String dir : dirList)
            {
                try
                {
                    String path = Strings.addEndsWith(fileDir, "/") + dir;
                    
                    // A false return is logged and the loop goes on to the next directory.
                    if (Files.deleteDirectory(path)) 
                    {
                        log.info("素材文件清理任务，删除临时文件目录" +path+ "成功");
                    }
                    else 
                    {
                        log.info("素材文件清理任务，删除临时文件目录" + path + "失败");
                    }
                }
                catch (Exception e)
                {
                    // Exceptions are caught per directory, so the remaining directories are still
                    // processed.
                    log.error("素材文件清理任务，删除临时文件目录" + dir + "异常", e);
                }
            }
        }
    }
    
    private void delImpImages(MediaCanvas canvas)
    {
        long mediaId = canvas.getMediaId();
        String imgUrl = canvas.getMediaUrl();
        if(Validates.isEmptyBlank(imgUrl))
        {
            return;
        }
        
        String fileName = Files.getFileName(imgUrl);
        if (!fileName.startsWith("imp_"))
        {
            return;
        }
        String fileDir = MediaPathDao.getCanvasLocalPre(mediaId);
        String[] files = Files.getDirectoryList(fileDir);
        
        if (files == null || files.length == 0)
        {
            return;
        }
    
        for (String f : files)
        {
            if (f.startsWith("imp_") && !fileName.equals(f)) 
            {
                Files.deleteFile(fileDir + f);
            }
        }
        log.info("素材文件清理任务，删除多余效果图" + canvas.getMediaId() + "成功");
    }
    
}
