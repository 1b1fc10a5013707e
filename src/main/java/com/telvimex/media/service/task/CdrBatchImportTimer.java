/*
 * Scheduled task that batch-imports cdr design attachments. It reads the download and export
 * directories from configuration and queries cdr rows of module DesginFile whose uploadType is not
 * 9. Each row with uploadType 0 is downloaded and passed to CdrImport. The outcome is written back
 * as uploadType: 7 when the download failed, 8 when the import failed or threw, and 9 when it
 * succeeded. The importer is started before the loop, restarted after every tenth counted import,
 * and stopped in the finally block however the loop ends.
 */
package com.telvimex.media.service.task;

import com.telvimex.media.service.cdr.CdrImport;
import com.telvimex.media.service.cdr.CdrOrderAtta;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.httpclient.HttpDownload;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.schedule.Task;
import org.telvimex.kernel.util.Strings;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;

public class CdrBatchImportTimer implements Task
{
    private static final Log log = LogFactory.getLog(CdrBatchImportTimer.class);

    @Override
    public void execute()
    {
        String cdrDir = Global.getString("cdr", "cdrDir");
        String cdrDestDir = Global.getString("cdr", "cdrDestDir");
        // cdrDir is the download directory, cdrDestDir the export directory of the images.
        if(cdrDir == null || cdrDestDir == null)
        {
            log.error("Cdr批量导入任务任务未配置下载目录或图片存储目录...");
            return;
        }
        
        log.info("Cdr批量导入任务任务开始...");
        
        Selector selector = new Selector();
        selector.addMaybe("fileType", "cdr");
        selector.addMaybe("attaModul", "DesginFile");
        selector.addMaybeNotEqual("uploadType", 9);
        List<CdrOrderAtta> cdrOrderList = new ArrayList<>();
        // A failed query is logged and leaves the list empty, so the importer is still started and
        // stopped with nothing to do.
        try
        {
            cdrOrderList = ORM.get(ZTable.class).list(CdrOrderAtta.class, selector);
        }
        catch (Exception e)
        {
            log.error("Cdr批量导入任务查询数据异常...");
        }
        
        CdrImport cdrImport = new CdrImport(cdrDestDir);
    
        cdrImport.start();
        int count = 0;
        
        try
        {
            for(CdrOrderAtta order : cdrOrderList)
            {
                // Sizes given in MiB above 20, such as "25.3 MiB", are skipped, and so are sizes
                // that cannot be read. Sizes in any other unit pass through unfiltered.
                if(order.getFileSize() == null)
                {
                    continue;
                }
                int index = order.getFileSize().indexOf("MiB");
                if(index != -1)
                {
                    float fileSize;
                    try
                    {
                        fileSize = Float.parseFloat(order.getFileSize().substring(0, index).trim());
                    }
                    catch (NumberFormatException e)
                    {
                        continue;
                    }
                    if(fileSize > 20)
                    {
                        continue;
                    }
                }

                // The query already excludes 9; this check limits processing to rows still at 0,
                // so rows marked 7 or 8 are not retried.
                if(order.getUploadType() != 0)
                {
                    continue;
                }

                // The configured base URL, or the built-in default, is followed directly by the
                // attachment id.
                String url = Global.getString("cdr", "erpDownloadUrl", "http://erp.example/downEndFile.htm?attaId=") + order.getAttaId();
                HttpDownload conn = new HttpDownload(url);
                conn.setFileDir(Strings.addEndsWith(cdrDir, "/"));
                // The file is saved as the attachment id plus .cdr, and filePath below rebuilds
                // the same path for the importer.
                conn.setFileName(order.getAttaId() + ".cdr");
                conn.execute();

                // A failed download marks the row 7 and skips the import.
                if(!conn.isResponseSuccess())
                {
                    update(order.getAttaId(), 7);
                    log.error("Cdr批量导入任务查询数据异常...");
                    continue;
                }
            
                String filePath = Strings.addEndsWith(cdrDir, "/") + order.getAttaId() + ".cdr";
    
                try
                {
                    // true marks the row 9, false marks it 8.
                    boolean isSuccess = cdrImport.execute(filePath);
                    if(isSuccess)
                    {
                        update(order.getAttaId(), 9);
                    }
                    else
                    {
                        update(order.getAttaId(), 8);
                    }
                }
                catch (Exception e)
                {
                    log.error("Cdr文件[" + filePath + "]导入异常", e);
                    update(order.getAttaId(), 8);
                    // Rows whose import throws are marked 8 and do not count toward the restart
                    // interval.
                    continue;
                }
            
                // Counts rows that reached the importer without throwing, whether the import
                // succeeded or not.
                count++;
                // 每处理10个文件重启一次CorelDraw
                if(count % 10 == 0)
                {
                    try
                    {
                        // Stops the importer, waits 3000 ms, then starts it again.
                        cdrImport.stop();
                        Thread.sleep(3000L);
                        cdrImport.start();
    
                        log.error("CorelDraw重启成功！");
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the batch and the rows not reached stay pending. CorelDraw is
                        // started again first, so the stop below finds it running.
                        Thread.currentThread().interrupt();
                        cdrImport.start();
                        break;
                    }
                }
            }
        }
        finally
        {
            // Stops the importer however the loop ends, including after an interrupt or an
            // exception from a download.
            cdrImport.stop();
        }
        
        // Reports the number of rows queried, skipped ones included, not count.
        log.info("Cdr批量导入任务处理结束，共处理[" + cdrOrderList.size() + "]条数据");
    }
    
    
    /**
     * Sets uploadType on the row with this attaId; database errors are logged and swallowed, so
     * the batch continues.
     */
    private void update(long attaId, int uploadType)
    {
        try
        {
            Updater updater = new Updater();
            updater.addMust("attaId", attaId);
            updater.addField("uploadType", uploadType);
            ORM.get(ZTable.class).update(CdrOrderAtta.class, updater);
        }
        catch (Exception e)
        {
            log.error("Cdr批量导入任务更新数据库异常...");
        }
    }
}
